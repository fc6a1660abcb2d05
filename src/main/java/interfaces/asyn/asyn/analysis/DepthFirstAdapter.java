/*
 * Walks a parsed syntax tree depth first, visiting each node's children left to right in a fixed
 * order per node kind. Each case method calls that kind's in hook, applies this visitor to every
 * non-null child, then calls the out hook. Every in and out hook forwards to defaultIn or
 * defaultOut, which do nothing here, so a subclass overrides only the hooks it needs. Pre-order
 * work goes in in-hooks and post-order work in out-hooks. List-shaped nodes hold a head item and a
 * tail list of the same kind, so the walk recurses down each list until it reaches an empty
 * variant with no children.
 */
package interfaces.asyn.asyn.analysis;

import interfaces.asyn.asyn.node.ABlockStart;
import interfaces.asyn.asyn.node.ACheckStatement;
import interfaces.asyn.asyn.node.AEmptyCodeblocks;
import interfaces.asyn.asyn.node.AEmptyListofstates;
import interfaces.asyn.asyn.node.AEmptyListofvariables;
import interfaces.asyn.asyn.node.AEmptyStart;
import interfaces.asyn.asyn.node.AEmptyTransitions;
import interfaces.asyn.asyn.node.AIdCondition;
import interfaces.asyn.asyn.node.AInputInrestrictions;
import interfaces.asyn.asyn.node.AInputlistIn;
import interfaces.asyn.asyn.node.AListListofvariables;
import interfaces.asyn.asyn.node.AListTransitions;
import interfaces.asyn.asyn.node.AOutputOutrestrictions;
import interfaces.asyn.asyn.node.AOutputlistOut;
import interfaces.asyn.asyn.node.ARuleCodeblocks;
import interfaces.asyn.asyn.node.ASpecCodeblock;
import interfaces.asyn.asyn.node.ASpecStatedescription;
import interfaces.asyn.asyn.node.AStatelistListofstates;
import interfaces.asyn.asyn.node.Node;
import interfaces.asyn.asyn.node.Start;

/**
 * Overriding a case method instead of its hooks replaces the descent into that node, so its
 * subtree is skipped unless the override applies this to the children itself.
 */
public class DepthFirstAdapter extends AnalysisAdapter
{
    public void inStart(Start node)
    {
        defaultIn(node);
    }

    public void outStart(Start node)
    {
        defaultOut(node);
    }

    /**
     * Shared fallback for every in hook: override it to act on entry to all node kinds at once, or
     * override one in hook to act on a single kind.
     */
    public void defaultIn(Node node)
    {
    }

    /**
     * Runs only after all of a node's children have been visited, so a subclass here can read
     * anything those child visits produced.
     */
    public void defaultOut(Node node)
    {
    }

    @Override
    public void caseStart(Start node)
    {
        // Unlike every other case, the root applies both children without null checks, so a Start
        // node must carry both a body and an EOF token.
        inStart(node);
        node.getPStart().apply(this);
        // EOF is visited last, after the whole body, so its hooks mark the end of input.
        node.getEOF().apply(this);
        outStart(node);
    }

    public void inABlockStart(ABlockStart node)
    {
        defaultIn(node);
    }

    public void outABlockStart(ABlockStart node)
    {
        defaultOut(node);
    }

    @Override
    public void caseABlockStart(ABlockStart node)
    {
        inABlockStart(node);
        // Absent children are skipped rather than visited, so hooks for a missing part never fire.
        if(node.getCodeblock() != null)
        {
            node.getCodeblock().apply(this);
        }
        if(node.getCodeblocks() != null)
        {
            node.getCodeblocks().apply(this);
        }
        outABlockStart(node);
    }

    public void inAEmptyStart(AEmptyStart node)
    {
        defaultIn(node);
    }

    public void outAEmptyStart(AEmptyStart node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAEmptyStart(AEmptyStart node)
    {
        // An empty start has no children, so only its two hooks run; this is where a subclass sees
        // input with no blocks.
        inAEmptyStart(node);
        outAEmptyStart(node);
    }

    public void inARuleCodeblocks(ARuleCodeblocks node)
    {
        defaultIn(node);
    }

    public void outARuleCodeblocks(ARuleCodeblocks node)
    {
        defaultOut(node);
    }

    @Override
    public void caseARuleCodeblocks(ARuleCodeblocks node)
    {
        inARuleCodeblocks(node);
        // The head block is visited before the tail list, so blocks come out in source order while
        // the out hooks unwind in reverse. For blocks X and Y, the calls run in(rule), X,
        // in(rule), Y, empty, out(rule), out(rule).
        if(node.getCodeblock() != null)
        {
            node.getCodeblock().apply(this);
        }
        if(node.getCodeblocks() != null)
        {
            node.getCodeblocks().apply(this);
        }
        outARuleCodeblocks(node);
    }

    public void inAEmptyCodeblocks(AEmptyCodeblocks node)
    {
        defaultIn(node);
    }

    public void outAEmptyCodeblocks(AEmptyCodeblocks node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAEmptyCodeblocks(AEmptyCodeblocks node)
    {
        // The empty variant ends a codeblocks chain and visits nothing but its hooks.
        inAEmptyCodeblocks(node);
        outAEmptyCodeblocks(node);
    }

    public void inASpecCodeblock(ASpecCodeblock node)
    {
        defaultIn(node);
    }

    public void outASpecCodeblock(ASpecCodeblock node)
    {
        defaultOut(node);
    }

    @Override
    public void caseASpecCodeblock(ASpecCodeblock node)
    {
        inASpecCodeblock(node);
        // Children run in the order interface, inputs, outputs, states, so a state visit can rely
        // on both variable lists having been seen first.
        if(node.getInterface() != null)
        {
            node.getInterface().apply(this);
        }
        if(node.getIn() != null)
        {
            node.getIn().apply(this);
        }
        if(node.getOut() != null)
        {
            node.getOut().apply(this);
        }
        if(node.getListofstates() != null)
        {
            node.getListofstates().apply(this);
        }
        outASpecCodeblock(node);
    }

    public void inAInputlistIn(AInputlistIn node)
    {
        defaultIn(node);
    }

    public void outAInputlistIn(AInputlistIn node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAInputlistIn(AInputlistIn node)
    {
        inAInputlistIn(node);
        // The inputs token is visited before its variable list, so a subclass can enter an input
        // mode there before any names arrive.
        if(node.getInputs() != null)
        {
            node.getInputs().apply(this);
        }
        if(node.getListofvariables() != null)
        {
            node.getListofvariables().apply(this);
        }
        outAInputlistIn(node);
    }

    public void inAOutputlistOut(AOutputlistOut node)
    {
        defaultIn(node);
    }

    public void outAOutputlistOut(AOutputlistOut node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAOutputlistOut(AOutputlistOut node)
    {
        inAOutputlistOut(node);
        // Mirrors the input list: the outputs token comes before the variables it introduces.
        if(node.getOutputs() != null)
        {
            node.getOutputs().apply(this);
        }
        if(node.getListofvariables() != null)
        {
            node.getListofvariables().apply(this);
        }
        outAOutputlistOut(node);
    }

    public void inAListListofvariables(AListListofvariables node)
    {
        defaultIn(node);
    }

    public void outAListListofvariables(AListListofvariables node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAListListofvariables(AListListofvariables node)
    {
        inAListListofvariables(node);
        // The identifier comes before the tail, so names arrive in written order. For variables a
        // and b the calls are in(list), a, in(list), b, in(empty), out(empty), out(list),
        // out(list). The first list node's out hook fires last.
        if(node.getIdentifier() != null)
        {
            node.getIdentifier().apply(this);
        }
        if(node.getListofvariables() != null)
        {
            node.getListofvariables().apply(this);
        }
        outAListListofvariables(node);
    }

    public void inAEmptyListofvariables(AEmptyListofvariables node)
    {
        defaultIn(node);
    }

    public void outAEmptyListofvariables(AEmptyListofvariables node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAEmptyListofvariables(AEmptyListofvariables node)
    {
        // Reached once at the end of every variable list, including a list with no variables at
        // all.
        inAEmptyListofvariables(node);
        outAEmptyListofvariables(node);
    }

    public void inAStatelistListofstates(AStatelistListofstates node)
    {
        defaultIn(node);
    }

    public void outAStatelistListofstates(AStatelistListofstates node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAStatelistListofstates(AStatelistListofstates node)
    {
        inAStatelistListofstates(node);
        // The state description is visited before the remaining states, so states are handled in
        // source order.
        if(node.getStatedescription() != null)
        {
            node.getStatedescription().apply(this);
        }
        if(node.getListofstates() != null)
        {
            node.getListofstates().apply(this);
        }
        outAStatelistListofstates(node);
    }

    public void inAEmptyListofstates(AEmptyListofstates node)
    {
        defaultIn(node);
    }

    public void outAEmptyListofstates(AEmptyListofstates node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAEmptyListofstates(AEmptyListofstates node)
    {
        // Closes each chain of states; it has no children to visit.
        inAEmptyListofstates(node);
        outAEmptyListofstates(node);
    }

    public void inASpecStatedescription(ASpecStatedescription node)
    {
        defaultIn(node);
    }

    public void outASpecStatedescription(ASpecStatedescription node)
    {
        defaultOut(node);
    }

    @Override
    public void caseASpecStatedescription(ASpecStatedescription node)
    {
        inASpecStatedescription(node);
        // The state's name identifier is visited before its input and output restrictions and its
        // transitions. Code that tracks the current state can therefore set it on the identifier
        // and use it for everything after.
        if(node.getState() != null)
        {
            node.getState().apply(this);
        }
        if(node.getIdentifier() != null)
        {
            node.getIdentifier().apply(this);
        }
        if(node.getInrestrictions() != null)
        {
            node.getInrestrictions().apply(this);
        }
        if(node.getOutrestrictions() != null)
        {
            node.getOutrestrictions().apply(this);
        }
        if(node.getTransitions() != null)
        {
            node.getTransitions().apply(this);
        }
        outASpecStatedescription(node);
    }

    public void inAInputInrestrictions(AInputInrestrictions node)
    {
        defaultIn(node);
    }

    public void outAInputInrestrictions(AInputInrestrictions node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAInputInrestrictions(AInputInrestrictions node)
    {
        inAInputInrestrictions(node);
        // The allow token precedes the variables it restricts.
        if(node.getAllow() != null)
        {
            node.getAllow().apply(this);
        }
        if(node.getListofvariables() != null)
        {
            node.getListofvariables().apply(this);
        }
        outAInputInrestrictions(node);
    }

    public void inAOutputOutrestrictions(AOutputOutrestrictions node)
    {
        defaultIn(node);
    }

    public void outAOutputOutrestrictions(AOutputOutrestrictions node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAOutputOutrestrictions(AOutputOutrestrictions node)
    {
        inAOutputOutrestrictions(node);
        // The call token precedes its variable list, matching the input restriction order.
        if(node.getCall() != null)
        {
            node.getCall().apply(this);
        }
        if(node.getListofvariables() != null)
        {
            node.getListofvariables().apply(this);
        }
        outAOutputOutrestrictions(node);
    }

    public void inAListTransitions(AListTransitions node)
    {
        defaultIn(node);
    }

    public void outAListTransitions(AListTransitions node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAListTransitions(AListTransitions node)
    {
        inAListTransitions(node);
        // Each statement is visited before the rest of the transitions, so transitions keep their
        // written order.
        if(node.getStatement() != null)
        {
            node.getStatement().apply(this);
        }
        if(node.getTransitions() != null)
        {
            node.getTransitions().apply(this);
        }
        outAListTransitions(node);
    }

    public void inAEmptyTransitions(AEmptyTransitions node)
    {
        defaultIn(node);
    }

    public void outAEmptyTransitions(AEmptyTransitions node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAEmptyTransitions(AEmptyTransitions node)
    {
        inAEmptyTransitions(node);
        // Terminates a transitions chain, so a state with no transitions still passes through here
        // once.
        outAEmptyTransitions(node);
    }

    public void inACheckStatement(ACheckStatement node)
    {
        defaultIn(node);
    }

    public void outACheckStatement(ACheckStatement node)
    {
        defaultOut(node);
    }

    @Override
    public void caseACheckStatement(ACheckStatement node)
    {
        inACheckStatement(node);
        // The if token, condition, goto token and target identifier are visited in that order. The
        // condition's out hook therefore fires before the jump target is reached.
        if(node.getIf() != null)
        {
            node.getIf().apply(this);
        }
        if(node.getCondition() != null)
        {
            node.getCondition().apply(this);
        }
        if(node.getGoto() != null)
        {
            node.getGoto().apply(this);
        }
        if(node.getIdentifier() != null)
        {
            node.getIdentifier().apply(this);
        }
        outACheckStatement(node);
    }

    public void inAIdCondition(AIdCondition node)
    {
        defaultIn(node);
    }

    public void outAIdCondition(AIdCondition node)
    {
        defaultOut(node);
    }

    @Override
    public void caseAIdCondition(AIdCondition node)
    {
        inAIdCondition(node);
        // A condition made of an identifier has that identifier as its only child.
        if(node.getIdentifier() != null)
        {
            node.getIdentifier().apply(this);
        }
        outAIdCondition(node);
    }
}
