// Prints the interfaces of an asyn spec, counts with jmdd the states of its first interface
// that its first state reaches, and prints the numbers of a pushdown game.
import interfaces.asyn.asyn.analysis.DepthFirstAdapter;
import interfaces.asyn.asyn.lexer.Lexer;
import interfaces.asyn.asyn.node.ACheckStatement;
import interfaces.asyn.asyn.node.AInputlistIn;
import interfaces.asyn.asyn.node.AOutputlistOut;
import interfaces.asyn.asyn.node.ASpecCodeblock;
import interfaces.asyn.asyn.node.ASpecStatedescription;
import interfaces.asyn.asyn.parser.Parser;
import interfaces.mdd.wrappers.jmdd.jmdd;
import interfaces.mdd.wrappers.jmdd.jmddManager;
import interfaces.objint.pushdown.node.ANumStatenum;
import interfaces.objint.pushdown.node.ANumSymbolnum;
import interfaces.objint.pushdown.node.APopTrans;
import interfaces.objint.pushdown.node.APushTrans;
import interfaces.objint.pushdown.node.ASkipTrans;
import java.io.FileReader;
import java.io.PushbackReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Each run reads two files named on the command line through read. The spec's tree is walked by
 * Printer and the game's tree by Counter, and reach runs between the two walks.
 */
public class Example
{
    /**
     * Trims surrounding whitespace from the node's toString, which is what the printed input,
     * output and restriction lists show.
     */
    static String text(Object node)
    {
        return node.toString().trim();
    }

    /**
     * Visited depth-first, so each in-method fires as its node is entered. state keeps the last
     * state name seen, and each check visited after it is paired with it as a move.
     */
    static class Printer extends DepthFirstAdapter
    {
        /**
         * Counts the interface blocks entered so far. It equals 1 exactly while the first block's
         * states and checks are visited, which is how states and moves are limited to that block.
         */
        int interfaces;
        String state;
        final List<String> states = new ArrayList<>();      // of the first interface
        final List<String[]> moves = new ArrayList<>();     // of the first interface: from, to

        public void inASpecCodeblock(ASpecCodeblock node) { System.out.println("interface " + ++interfaces); }
        public void inAInputlistIn(AInputlistIn node) { System.out.println("  inputs: " + text(node.getListofvariables())); }
        public void inAOutputlistOut(AOutputlistOut node) { System.out.println("  outputs: " + text(node.getListofvariables())); }

        public void inASpecStatedescription(ASpecStatedescription node)
        {
            state = node.getIdentifier().getText();
            if (interfaces == 1) states.add(state);
            System.out.println("  state " + state + ": " + text(node.getInrestrictions()) + " " + text(node.getOutrestrictions()));
        }

        public void inACheckStatement(ACheckStatement node)
        {
            // Pairs the current state with the identifier the check node holds, in from, to order;
            // an index into states stands for each name in reach.
            if (interfaces == 1) moves.add(new String[] {state, node.getIdentifier().getText()});
            System.out.println("    " + text(node));
        }
    }

    /**
     * Keeps the two counts as the text of their integer tokens, and adds one to the counter of
     * each transition kind as its node is entered. A field that no node sets stays null and prints
     * as null.
     */
    static class Counter extends interfaces.objint.pushdown.analysis.DepthFirstAdapter
    {
        String states, symbols;
        int push, pop, skip;

        public void inANumStatenum(ANumStatenum node) { states = node.getInteger().getText(); }
        public void inANumSymbolnum(ANumSymbolnum node) { symbols = node.getInteger().getText(); }
        public void inAPushTrans(APushTrans node) { push++; }
        public void inAPopTrans(APopTrans node) { pop++; }
        public void inASkipTrans(ASkipTrans node) { skip++; }
    }

    /**
     * The generated lexers take a PushbackReader; 1024 is its pushback buffer size in characters.
     */
    static PushbackReader read(String file) throws Exception
    {
        return new PushbackReader(new FileReader(file), 1024);
    }

    public static void main(String[] args) throws Exception
    {
        // Only lexer and parser errors of the two grammars are caught, reported by message with
        // exit status 1. A missing argument or an unreadable file propagates out of main.
        try {
            Printer spec = new Printer();
            new Parser(new Lexer(read(args[0]))).parse().apply(spec);
            // reach starts from value 0 and prints states.get(0), so it needs at least one state.
            if (!spec.states.isEmpty()) reach(spec.states, spec.moves);
            Counter game = new Counter();
            new interfaces.objint.pushdown.parser.Parser(new interfaces.objint.pushdown.lexer.Lexer(read(args[1])))
                .parse().apply(game);
            System.out.println("game: " + game.states + " states, " + game.symbols + " symbols, transitions: "
                + game.push + " push, " + game.pop + " pop, " + game.skip + " skip");
        } catch (interfaces.asyn.asyn.parser.ParserException | interfaces.asyn.asyn.lexer.LexerException
                 | interfaces.objint.pushdown.parser.ParserException | interfaces.objint.pushdown.lexer.LexerException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }

    /** Prints how many states of the first interface its first state reaches. */
    static void reach(List<String> states, List<String[]> moves)
    {
        jmddManager m = new jmddManager(new int[] {states.size()}, new String[] {"state"}, null);
        // now is the state variable's id; next is an interleaved copy with the same number of
        // values, holding the target of a move.
        int now = 0, next = m.jmdd_create_variables_interleaved(now, 1, new String[] {"next"});
        // step starts empty and becomes the union, over all moves, of now = from and next = to.
        // Both phase flags being true means neither operand is negated.
        jmdd step = m.jmdd_zero();
        for (String[] move : moves) {
            jmdd one = jmdd.jmdd_and(m.get_mdd_literal(now, states.indexOf(move[0])),
                                     m.get_mdd_literal(next, states.indexOf(move[1])), true, true);
            step = jmdd.jmdd_or(step, one, true, true);
        }
        // Least fixed point: start from value 0, add the successors of everything reached, and
        // stop when a round adds nothing. The set only grows and has at most states.size() values,
        // so the loop ends. For idle to busy and busy to idle, the rounds give {idle}, then {idle,
        // busy}, then no change, printing 2 of 2.
        jmdd reached, more = m.get_mdd_literal(now, 0);
        do {
            reached = more;
            // and_smooth conjoins reached with step and quantifies now away, which leaves the
            // successor values on next. substitute then renames next back to now so they can be
            // joined with reached.
            jmdd image = m.jmdd_substitute(m.jmdd_and_smooth(reached, step, new int[] {now}), new int[] {next}, new int[] {now});
            more = jmdd.jmdd_or(reached, image, true, true);
        } while (!more.jmdd_equal(reached));
        // Counting over now alone counts distinct reached states.
        System.out.println("interface 1: " + m.jmdd_count_onset(reached, new int[] {now}) + " of " + states.size()
            + " states reachable from " + states.get(0));
    }
}
