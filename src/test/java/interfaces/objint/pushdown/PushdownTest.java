/*
 * Checks the pushdown game parser. A sample game is parsed and walked by a visitor that writes
 * section names, numbers and transitions in visiting order, and an input without a semicolon must
 * fail to parse.
 */
package interfaces.objint.pushdown;

import static org.junit.Assert.assertEquals;

import interfaces.objint.pushdown.analysis.DepthFirstAdapter;
import interfaces.objint.pushdown.lexer.Lexer;
import interfaces.objint.pushdown.node.AListGoodst;
import interfaces.objint.pushdown.node.AListPlayer1st;
import interfaces.objint.pushdown.node.AListPlayer2st;
import interfaces.objint.pushdown.node.ANumStatenum;
import interfaces.objint.pushdown.node.ANumSymbolnum;
import interfaces.objint.pushdown.node.APopTrans;
import interfaces.objint.pushdown.node.APushTrans;
import interfaces.objint.pushdown.node.ASkipTrans;
import interfaces.objint.pushdown.node.Start;
import interfaces.objint.pushdown.node.TInteger;
import interfaces.objint.pushdown.parser.Parser;
import interfaces.objint.pushdown.parser.ParserException;
import java.io.PushbackReader;
import java.io.StringReader;
import org.junit.Test;

public class PushdownTest
{
    /**
     * Each transition gives a state and a symbol, then push, pop or skip with a target state. push
     * carries one more number than pop and skip.
     */
    static final String GAME = "states 3; symbols 2;\n"
        + "player1 0 1; player2 2; good 2;\n"
        + "transitions\n"
        + "  0, 0 -> push 1 1;\n"
        + "  1, 1 -> pop 2;\n"
        + "  2, 0 -> skip 0;\n"
        + "end\n";

    static Start parse(String text) throws Exception
    {
        return new Parser(new Lexer(new PushbackReader(new StringReader(text), 1024))).parse();
    }

    /** Writes each section's name, then its numbers; a transition by its fields. */
    static class Printer extends DepthFirstAdapter
    {
        final StringBuilder out = new StringBuilder();

        public void inANumStatenum(ANumStatenum node) { out.append("states"); }
        public void inANumSymbolnum(ANumSymbolnum node) { out.append(" symbols"); }
        public void inAListPlayer1st(AListPlayer1st node) { out.append(" player1"); }
        public void inAListPlayer2st(AListPlayer2st node) { out.append(" player2"); }
        public void inAListGoodst(AListGoodst node) { out.append(" good"); }
        /**
         * Writes every integer token that the default walk reaches. The three transition
         * case-methods replace that walk for their nodes, so transition numbers are written once,
         * by those methods.
         */
        public void caseTInteger(TInteger node) { out.append(' ').append(node.getText()); }

        public void caseAPushTrans(APushTrans node)
        {
            // For 0, 0 -> push 1 1 this writes | 0,0 push 1 1, with the target before the pushed
            // symbol.
            out.append(" | " + node.getState().getText() + "," + node.getSymbol().getText()
                + " push " + node.getTarget().getText() + " " + node.getPushed().getText());
        }

        public void caseAPopTrans(APopTrans node)
        {
            out.append(" | " + node.getState().getText() + "," + node.getSymbol().getText()
                + " pop " + node.getTarget().getText());
        }

        public void caseASkipTrans(ASkipTrans node)
        {
            out.append(" | " + node.getState().getText() + "," + node.getSymbol().getText()
                + " skip " + node.getTarget().getText());
        }
    }

    @Test
    public void gameIsWalkedInOrder() throws Exception
    {
        Printer printer = new Printer();
        parse(GAME).apply(printer);
        // The header numbers come from caseTInteger in source order, and each transition follows
        // behind a bar.
        assertEquals("states 3 symbols 2 player1 0 1 player2 2 good 2"
            + " | 0,0 push 1 1 | 1,1 pop 2 | 2,0 skip 0", printer.out.toString());
    }

    @Test(expected = ParserException.class)
    public void missingSemicolonIsRejected() throws Exception
    {
        // No semicolon follows states 3, unlike the first line of GAME.
        parse("states 3 symbols 2; player1; player2; good; transitions end");
    }
}
