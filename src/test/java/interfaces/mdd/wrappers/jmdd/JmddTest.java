/*
 * Exercises the jmdd wrapper on one shared manager with a three-valued x, four-valued y and
 * three-valued z. Most checks count satisfying assignments with jmdd_count_onset, or compare
 * functions built two ways with jmdd_equal. Counts cover only the valid values of the listed
 * variables, so each expected number follows from enumerating those ranges. Later tests cover
 * copying and freeing, argument errors, quantification and support queries. The last one checks
 * that adding variables or reordering leaves functions unchanged.
 */
package interfaces.mdd.wrappers.jmdd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JmddTest
{
    // x has 3 values, y 4, z 3; y and z are one interleaved group.
    final jmddManager m = new jmddManager(new int[] {3, 4, 3}, new String[] {"x", "y", "z"}, new int[] {1, 2, 0});
    /**
     * Variable ids are positions in the constructor arrays.
     */
    final int x = 0, y = 1, z = 2;
    final int[] xy = {x, y}, xyz = {x, y, z};

    /** Whether f holds where the variables of xyz take the values v. */
    boolean holds(jmdd f, int... v)
    {
        jmdd cube = m.jmdd_one();
        // Conjoins one literal per given value. When only two values are given, z stays free and
        // the check holds only if f holds for every z.
        for (int i = 0; i < v.length; i++) cube = jmdd.jmdd_and(cube, m.get_mdd_literal(xyz[i], v[i]), true, true);
        return cube.jmdd_lequal(f, true, true);
    }

    @Test
    public void countsValidAssignmentsOnly()
    {
        // 3 x values times 4 y values gives 12; x other than 0 leaves 2 times 4 = 8.
        assertEquals(12, m.jmdd_count_onset(m.jmdd_one(), xy));
        assertEquals(8, m.jmdd_count_onset(m.jmdd_eq_c(x, 0).jmdd_not(), xy));
        assertEquals(4, m.get_nvals(y));
        assertTrue(m.jmdd_lt_c(x, 3).jmdd_is_tautology(true));
    }

    @Test
    public void relationsHoldWhereTheyShould()
    {
        int[] only = {y};
        // With y in 0..3 against 2: equal is {2}, not equal is three values, at most is {0,1,2},
        // below is {0,1}, at least is {2,3} and above is {3}.
        assertEquals(1, m.jmdd_count_onset(m.jmdd_eq_c(y, 2), only));
        assertEquals(3, m.jmdd_count_onset(m.jmdd_neq_c(y, 2), only));
        assertEquals(3, m.jmdd_count_onset(m.jmdd_leq_c(y, 2), only));
        assertEquals(2, m.jmdd_count_onset(m.jmdd_lt_c(y, 2), only));
        assertEquals(2, m.jmdd_count_onset(m.jmdd_geq_c(y, 2), only));
        assertEquals(1, m.jmdd_count_onset(m.jmdd_gt_c(y, 2), only));
        assertTrue(m.build_leq_c(y, 2).jmdd_equal(m.jmdd_leq_c(y, 2)));
        assertTrue(m.build_lt_c(y, 2).jmdd_equal(m.jmdd_lt_c(y, 2)));
        assertTrue(m.build_geq_c(y, 2).jmdd_equal(m.jmdd_geq_c(y, 2)));
        assertTrue(m.build_gt_c(y, 2).jmdd_equal(m.jmdd_gt_c(y, 2)));

        // For x below y, x=0 has 3 choices of y, x=1 has two and x=2 has one, 6 in all. Allowing
        // equality adds one per x, giving 9.
        assertEquals(6, m.jmdd_count_onset(m.jmdd_lt(x, y), xy));
        assertEquals(9, m.jmdd_count_onset(m.jmdd_leq_s(x, y), xy));
        assertTrue(holds(m.jmdd_eq_plus_c(x, y, 1), 2, 1));
        // x = y + 1 holds only at (1,0) and (2,1), since x stops at 2.
        assertEquals(2, m.jmdd_count_onset(m.jmdd_eq_plus_c(x, y, 1), xy));

        jmdd plus = m.jmdd_eq_plus_c_mod(x, y, 2), minus = m.jmdd_eq_minus_c_mod(x, y, 2);
        assertTrue(holds(plus, 0, 1) && holds(plus, 2, 3) && holds(minus, 1, 0) && holds(minus, 2, 1));
        // The checked points fit x = (y + 2) mod 3 and x = (y - 2) mod 3, where 3 is the number of
        // x values. Each of the 4 y values then fixes one x, giving 4.
        assertEquals(4, m.jmdd_count_onset(plus, xy));
        assertEquals(4, m.jmdd_count_onset(minus, xy));

        // For x = y + z, the sums 0, 1 and 2 have 1, 2 and 3 ways, 6 in all. For x = y - z, the
        // differences 0, 1 and 2 have 3, 3 and 2 ways, 8 in all.
        assertEquals(6, m.jmdd_count_onset(m.jmdd_eq_plus(x, y, z), xyz));
        assertEquals(8, m.jmdd_count_onset(m.jmdd_eq_minus(x, y, z), xyz));
        assertTrue(m.jmdd_add_s(x, y, z).jmdd_equal(m.jmdd_eq_plus(x, y, z)));
        // The points fit x = y mod z with z = 0 excluded. z = 1 forces x = 0 for each of the 4 y
        // values, and z = 2 fixes x = y mod 2 for each, 8 in all.
        jmdd mod = m.jmdd_mod(x, y, z);
        assertTrue(holds(mod, 1, 3, 2));
        assertFalse(holds(mod, 0, 0, 0));
        assertEquals(8, m.jmdd_count_onset(mod, xyz));
    }

    @Test
    public void booleanAlgebraWithPhases()
    {
        jmdd a = m.jmdd_eq_c(x, 0), b = m.jmdd_leq_c(y, 1);
        // a covers 4 pairs and b covers 6. A true phase keeps an operand and a false one negates
        // it. So a and not b is x=0 with y 2 or 3, which is 2 pairs, and not a or b misses only
        // those two, which is 10.
        assertEquals(2, m.jmdd_count_onset(jmdd.jmdd_and(a, b, true, false), xy));
        assertEquals(10, m.jmdd_count_onset(jmdd.jmdd_or(a, b, false, true), xy));
        assertEquals(10, m.jmdd_count_onset(jmdd.jmdd_ite(a, b, a, true, false, false), xy));
        jmdd xor = jmdd.jmdd_or(jmdd.jmdd_and(a, b, true, false), jmdd.jmdd_and(a, b, false, true), true, true);
        assertTrue(jmdd.jmdd_xor(a, b).jmdd_equal(xor));
        assertTrue(jmdd.jmdd_xnor(a, b).jmdd_equal(xor.jmdd_not()));
        assertTrue(jmdd.jmdd_or(a, a.jmdd_not(), true, true).jmdd_is_tautology(true));
        // a and not a is empty, which is_tautology(false) accepts.
        assertTrue(jmdd.jmdd_and(a, a, true, false).jmdd_is_tautology(false));
        assertTrue(jmdd.jmdd_and(a, b, true, true).jmdd_lequal(a, true, true));
        assertFalse(a.jmdd_lequal(b, true, true));
        // With both phases false the complements are compared: not a lies within not (a and b).
        assertTrue(a.jmdd_lequal(jmdd.jmdd_and(a, b, true, true), false, false));
    }

    @Test
    public void literalAndCaseBuildTheSameSets()
    {
        jmdd y0 = m.get_mdd_literal(y, 0), y1 = m.get_mdd_literal(y, 1), y2 = m.get_mdd_literal(y, 2);
        assertTrue(m.jmdd_literal(y, new int[] {0, 2}).jmdd_equal(jmdd.jmdd_or(y0, y2, true, true)));
        // Element i is the function where x takes value i: true for 0, false for 1, and y = 1 for
        // 2.
        jmdd c = m.jmdd_case(x, new jmdd[] {m.jmdd_one(), m.jmdd_zero(), y1});
        jmdd x2y1 = jmdd.jmdd_and(m.get_mdd_literal(x, 2), y1, true, true);
        assertTrue(c.jmdd_equal(jmdd.jmdd_or(m.get_mdd_literal(x, 0), x2y1, true, true)));
    }

    @Test
    public void copiesAndFrees()
    {
        jmdd f = m.jmdd_lt(x, y);
        jmdd g = f.jmdd_dup();
        // f is freed twice after duplicating. g must stay usable and the second free must not
        // throw.
        f.jmdd_free();
        f.jmdd_free();
        assertEquals(6, m.jmdd_count_onset(g, xy));
        // jmddManager_mem is read directly and must match the manager the function reports.
        assertEquals(m.jmddManager_mem, g.jmdd_get_manager());
        jmdd[] copies = jmdd.mdd_array_duplicate(new jmdd[] {g, g});
        assertTrue(copies[0].jmdd_equal(g) && copies[1].jmdd_equal(g));
        // The two equal copies share their nodes, so their joint size equals the size of one.
        assertEquals(g.jmdd_size(), jmdd.jmdd_size_multiple(copies));
        jmdd.jmdd_array_free(copies);
        assertEquals(6, m.jmdd_count_onset(g, xy));
    }

    @Test
    public void badArgumentsThrow()
    {
        // Each call has a bad argument: variable id 7 of three variables, value 3 beyond x's 0..2,
        // two ranges with one name, and an unaccepted reordering option. Only
        // IllegalArgumentException is caught, so a call that returns or throws anything else fails
        // the test.
        for (Runnable call : new Runnable[] {
                () -> m.jmdd_eq_c(7, 0),
                () -> m.get_mdd_literal(x, 3),
                () -> m.jmdd_create_variables(new int[] {2, 2}, new String[] {"a"}, null),
                () -> m.jmdd_dynamic_reordering("best", "once")}) {
            try {
                call.run();
                throw new AssertionError("no exception");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void finalizedObjectsAreReleasedSafely()
    {
        // Leaves 200 throwaway managers and 20000 unreferenced results to the collector, then runs
        // collection and finalization and uses m again. Finalizers of dropped objects must not
        // disturb a live manager.
        for (int i = 0; i < 20000; i++) {
            if (i % 100 == 0) new jmddManager(new int[] {5}, null, null).jmdd_lt_c(0, 3);
            m.jmdd_eq_plus_c_mod(x, y, i);
        }
        System.gc();
        System.runFinalization();
        m.jmdd_one();
        assertEquals(4, m.jmdd_count_onset(m.jmdd_eq_plus_c_mod(x, y, 2), xy));
    }

    @Test
    public void quantifiesOverValidValues()
    {
        jmdd eq = m.jmdd_eq(x, y);
        // Every x in 0..2 has an equal y, so smoothing y away leaves true. Smoothing x away leaves
        // y at most 2, because y = 3 has no equal x. For all x, x differs from y only when y = 3.
        assertTrue(m.jmdd_smooth(eq, new int[] {y}).jmdd_is_tautology(true));
        assertTrue(m.jmdd_smooth(eq, new int[] {x}).jmdd_equal(m.jmdd_leq_c(y, 2)));
        assertTrue(m.jmdd_consensus(m.jmdd_neq(x, y), new int[] {x}).jmdd_equal(m.jmdd_eq_c(y, 3)));
        jmdd a = m.jmdd_lt(x, z), b = m.jmdd_gt(y, z);
        // and_smooth must give the same function as conjoining first and smoothing afterwards.
        assertTrue(m.jmdd_and_smooth(a, b, new int[] {z})
            .jmdd_equal(m.jmdd_smooth(jmdd.jmdd_and(a, b, true, true), new int[] {z})));
        assertTrue(m.jmdd_cofactor(eq, m.jmdd_eq_c(x, 1)).jmdd_equal(m.jmdd_eq_c(y, 1)));
        assertTrue(eq.jmdd_cofactor_minterm(m.jmdd_eq_c(y, 2)).jmdd_equal(m.jmdd_eq_c(x, 2)));
        // cproject keeps one y for each x, so 3 pairs remain, all inside x at most y.
        jmdd one = m.jmdd_cproject(m.jmdd_leq(x, y), new int[] {y});
        assertEquals(3, m.jmdd_count_onset(one, xy));
        assertTrue(one.jmdd_lequal(m.jmdd_leq(x, y), true, true));
    }

    @Test
    public void supportAndTopVariable()
    {
        jmdd f = jmdd.jmdd_and(m.jmdd_eq_c(x, 0), m.jmdd_eq_c(y, 1), true, true);
        // The support lists the ids the function depends on, here in id order. A constant has no
        // top variable and reports -1.
        assertArrayEquals(new int[] {x, y}, m.jmdd_get_support(f));
        assertEquals(x, f.jmdd_top_var_id());
        assertEquals(y, m.get_top_mdd_id(m.jmdd_eq_c(y, 1)));
        assertEquals(-1, m.jmdd_one().jmdd_top_var_id());
    }

    @Test
    public void newVariablesAndReorderingKeepFunctions()
    {
        jmdd before = m.jmdd_lt_plus(x, y, z);
        // The copy of x gets x's 3 values, and the variable made after y takes the next id after
        // the copy.
        int copy = m.jmdd_create_variables_interleaved(x, 1, new String[] {"x'"});
        int after = m.jmdd_create_variables_after(y, new int[] {3}, new String[] {"w"}, null);
        assertEquals(3, m.get_nvals(copy));
        assertEquals(copy + 1, after);
        // substitute swaps x and copy in one step, turning x below copy into copy below x.
        assertTrue(m.jmdd_substitute(m.jmdd_lt(x, copy), new int[] {x, copy}, new int[] {copy, x})
            .jmdd_equal(m.jmdd_lt(copy, x)));
        // The function built before reordering must still equal one built after it. A variable
        // made after the others must still head a function over that variable alone.
        m.jmdd_dynamic_reordering("sift", "once");
        assertTrue(before.jmdd_equal(m.jmdd_lt_plus(x, y, z)));
        assertEquals(after, m.get_top_mdd_id(m.jmdd_eq_c(after, 1)));
    }
}
