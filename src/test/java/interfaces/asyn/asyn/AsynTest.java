/*
 * Checks the asyn lexer and parser end to end. Each test parses a string and then does one of
 * three things: walks the tree with a visitor that writes keywords and identifiers in visiting
 * order, inspects the start node, or expects a lexer or parser exception.
 */
package interfaces.asyn.asyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import interfaces.asyn.asyn.analysis.DepthFirstAdapter;
import interfaces.asyn.asyn.lexer.Lexer;
import interfaces.asyn.asyn.lexer.LexerException;
import interfaces.asyn.asyn.node.ACheckStatement;
import interfaces.asyn.asyn.node.AEmptyStart;
import interfaces.asyn.asyn.node.AInputInrestrictions;
import interfaces.asyn.asyn.node.AInputlistIn;
import interfaces.asyn.asyn.node.AOutputOutrestrictions;
import interfaces.asyn.asyn.node.AOutputlistOut;
import interfaces.asyn.asyn.node.ASpecCodeblock;
import interfaces.asyn.asyn.node.ASpecStatedescription;
import interfaces.asyn.asyn.node.Start;
import interfaces.asyn.asyn.node.TIdentifier;
import interfaces.asyn.asyn.parser.Parser;
import interfaces.asyn.asyn.parser.ParserException;
import java.io.PushbackReader;
import java.io.StringReader;
import org.junit.Test;

public class AsynTest
{
    /**
     * The first interface spans several lines and the second fits on one, so line breaks must not
     * matter. The leading line is a comment the lexer has to skip.
     */
    static final String SPEC = "// two interfaces\n"
        + "interface\n  inputs req\n  outputs ack\n"
        + "  state idle allow req call\n    if req goto busy\n"
        + "  state busy allow call ack\n    if ack goto idle\n"
        + "interface inputs ack outputs req\n"
        + "  state s0 allow ack call req if ack goto s0\n";

    static Start parse(String text) throws Exception
    {
        return new Parser(new Lexer(new PushbackReader(new StringReader(text), 1024))).parse();
    }

    /** Writes each section's keyword, then the identifiers under it, as a caller's visitor sees them. */
    static class Printer extends DepthFirstAdapter
    {
        final StringBuilder out = new StringBuilder();

        public void inASpecCodeblock(ASpecCodeblock node) { out.append("interface"); }
        public void inAInputlistIn(AInputlistIn node) { out.append(" inputs"); }
        public void inAOutputlistOut(AOutputlistOut node) { out.append(" outputs"); }
        public void inASpecStatedescription(ASpecStatedescription node) { out.append(" state"); }
        public void inAInputInrestrictions(AInputInrestrictions node) { out.append(" allow"); }
        public void inAOutputOutrestrictions(AOutputOutrestrictions node) { out.append(" call"); }
        public void inACheckStatement(ACheckStatement node) { out.append(" if"); }
        /**
         * Runs after the check's identifiers, closing each check with a semicolon.
         */
        public void outACheckStatement(ACheckStatement node) { out.append(";"); }
        /**
         * Only identifier tokens write their text, and keywords appear only through the
         * in-methods. So the goto in SPEC has no counterpart in the expected string.
         */
        public void caseTIdentifier(TIdentifier node) { out.append(' ').append(node.getText()); }
        public void outASpecCodeblock(ASpecCodeblock node) { out.append("\n"); }
    }

    @Test
    public void specIsWalkedInOrder() throws Exception
    {
        Printer printer = new Printer();
        parse(SPEC).apply(printer);
        // In the first interface, idle's check writes if req busy and busy's check writes if ack
        // idle. Each interface line ends with the newline from outASpecCodeblock.
        assertEquals("interface inputs req outputs ack"
            + " state idle allow req call if req busy; state busy allow call ack if ack idle;\n"
            + "interface inputs ack outputs req state s0 allow ack call req if ack s0;\n",
            printer.out.toString());
    }

    @Test
    public void emptyInputGivesEmptyStart() throws Exception
    {
        // Input holding only a comment is accepted and yields the empty start alternative.
        assertTrue(parse(" // nothing\n").getPStart() instanceof AEmptyStart);
    }

    @Test(expected = ParserException.class)
    public void missingGotoIsRejected() throws Exception
    {
        // The check ends with a s, with no goto between condition and target.
        parse("interface inputs a outputs b state s allow a call b if a s");
    }

    @Test(expected = LexerException.class)
    public void strayCharacterIsRejected() throws Exception
    {
        // The dollar sign fits no token, so the lexer fails before any parsing.
        parse("interface inputs a $ outputs b");
    }
}
