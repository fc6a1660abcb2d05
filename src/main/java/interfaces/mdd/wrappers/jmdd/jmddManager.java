/*
 * Java handle for a native manager that creates variables and builds jmdd results over them, with
 * all of the work done in native code. Construction runs native initialization, either with no
 * arguments or with three arrays. Later calls refer to variables by int id. Finalization runs the
 * native quit routine.
 */
package interfaces.mdd.wrappers.jmdd;

public class jmddManager 
{
  static {
    System.loadLibrary("jmdd");
  }
  
  /**
   * Native-side state stored as a long; the Java code here never touches it.
   */
  protected long jmddManager_mem;

  public native jmdd jmdd_one();
  public native jmdd jmdd_zero();

  protected native void jmdd_manager_init();
  protected native void jmdd_manager_init(int[] mvar_values, 
					  String[] mvar_names, 
					  int[] mvar_strides);

  /**
   * Initializes the native side without any variable arrays.
   */
  public jmddManager() {
    jmdd_manager_init();
  }

  /**
   * Hands the three arrays to native initialization as they are, with no length or null checks in
   * Java.
   */
  public jmddManager(int[] mvar_values, String[] mvar_names, int[] mvar_strides) {
    jmdd_manager_init(mvar_values, mvar_names, mvar_strides);
  }

  public native void jmdd_dynamic_reordering(String reordering_type, 
					     String method);
  /**
   * These take the same three array kinds as the constructor. The _after form also takes an
   * existing variable id, and the interleaved form takes two counts and only the names.
   */
  public native int jmdd_create_variables(int[] mvar_values, 
					  String[] mvar_names, 
					  int[] mvar_strides);
  public native int jmdd_create_variables_after(int mvar_id, 
						int[] mvar_values, 
						String[] mvar_names, 
						int[] mvar_strides);
  public native int jmdd_create_variables_interleaved(int n, int m, 
						      String[] mvar_names);
  protected native void jmdd_quit();

  /**
   * Runs when the garbage collector reclaims the manager and calls the native quit routine. The
   * jmdd handles built from it are separate Java objects and are not finalized here.
   */
  public void finalize() {
    jmdd_quit();
  }

  public native jmdd jmdd_case(int var_id, jmdd[] children);
  public native jmdd jmdd_literal(int var_id, int[] phase);
  /**
   * Comparison builders are grouped by argument shape: the _s forms take two variable ids, and the
   * _c forms take one id and an int constant.
   */
  public native jmdd jmdd_eq_s(int var_id1, int var_id2);
  public native jmdd jmdd_neq_s(int var_id1, int var_id2);
  public native jmdd jmdd_leq_s(int var_id1, int var_id2);
  public native jmdd jmdd_lt_s(int var_id1, int var_id2);
  public native jmdd jmdd_geq_s(int var_id1, int var_id2);
  public native jmdd jmdd_gt_s(int var_id1, int var_id2);
  public native jmdd jmdd_eq_c(int var_id, int value);
  public native jmdd jmdd_neq_c(int var_id, int value);
  public native jmdd jmdd_leq_c(int var_id, int value);
  public native jmdd jmdd_lt_c(int var_id, int value);
  public native jmdd jmdd_geq_c(int var_id, int value);
  public native jmdd jmdd_gt_c(int var_id, int value);
  /**
   * The same six relations over two variable ids, without the _s suffix.
   */
  public native jmdd jmdd_eq(int var_id1, int var_id2);
  public native jmdd jmdd_neq(int var_id1, int var_id2);
  public native jmdd jmdd_leq(int var_id1, int var_id2);
  public native jmdd jmdd_lt(int var_id1, int var_id2);
  public native jmdd jmdd_geq(int var_id1, int var_id2);
  public native jmdd jmdd_gt(int var_id1, int var_id2);
  /**
   * Each of these takes two variable ids and an int constant, and the _mod forms below share this
   * shape.
   */
  public native jmdd jmdd_eq_plus_c(int var_id1, int var_id2, int value);
  public native jmdd jmdd_neq_plus_c(int var_id1, int var_id2, int value);
  public native jmdd jmdd_leq_plus_c(int var_id1, int var_id2, int value);
  public native jmdd jmdd_lt_plus_c(int var_id1, int var_id2, int value);
  public native jmdd jmdd_geq_plus_c(int var_id1, int var_id2, int value);
  public native jmdd jmdd_gt_plus_c(int var_id1, int var_id2, int value);
  public native jmdd jmdd_eq_plus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_neq_plus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_leq_plus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_lt_plus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_geq_plus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_gt_plus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_eq_minus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_neq_minus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_leq_minus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_lt_minus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_geq_minus_c_mod(int var_id1, int var_id2, int value);
  public native jmdd jmdd_gt_minus_c_mod(int var_id1, int var_id2, int value);
  /**
   * Each of these takes three variable ids and returns a new jmdd.
   */
  public native jmdd jmdd_eq_plus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_neq_plus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_leq_plus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_lt_plus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_geq_plus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_gt_plus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_eq_minus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_neq_minus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_leq_minus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_lt_minus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_geq_minus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_gt_minus(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_cofactor(jmdd f, jmdd cube);
  /**
   * Variable sets here are int arrays of ids, while jmdd_cofactor above takes its cube as a jmdd.
   */
  public native jmdd jmdd_smooth(jmdd f, int[] cube);
  public native jmdd jmdd_and_smooth(jmdd f1, jmdd f2, int[] cube);
  public native jmdd jmdd_consensus(jmdd f, int[] cube);
  public native jmdd jmdd_substitute(jmdd f, int[] id_old, int[] id_new);
  public native int[] jmdd_get_support(jmdd f);
  public native jmdd jmdd_cproject(jmdd f, int[] vars_new);
  public native int jmdd_count_onset(jmdd f, int[] vars);
  public native jmdd jmdd_add_s(int var_id1, int var_id2, int var_id3);
  public native jmdd jmdd_mod(int var_id1, int var_id2, int var_id3);
  /**
   * The build_ forms take an id and a constant, like the _c forms above.
   */
  public native jmdd build_leq_c(int var_id, int const_value);
  public native jmdd build_lt_c(int var_id, int const_value);
  public native jmdd build_geq_c(int var_id, int const_value);
  public native jmdd build_gt_c(int var_id, int const_value);
  public native int get_nvals(int var_id);
  /**
   * Unlike jmdd_literal, which takes an int array, this takes a single int phase.
   */
  public native jmdd get_mdd_literal(int var_id, int phase);
  public native int get_top_mdd_id(jmdd f);
}
