/*
 * Maps each token class to a fixed small integer. Applying an instance to a token dispatches to
 * the matching case method, which stores that token's number in a field for the caller to read
 * afterwards. The numbers run from 0 for TInterface through 11 for TIdentifier, with EOF last at
 * 12.
 */
package interfaces.asyn.asyn.parser;

class TokenIndex extends interfaces.asyn.asyn.analysis.AnalysisAdapter 
{
  /**
   * Only the case methods write this, so read it after applying the visitor to a token.
   */
  int index;

  public void caseTInterface(interfaces.asyn.asyn.node.TInterface node) {
    index = 0;
  }
  public void caseTInputs(interfaces.asyn.asyn.node.TInputs node) {
    index = 1;
  }
  public void caseTOutputs(interfaces.asyn.asyn.node.TOutputs node) {
    index = 2;
  }
  public void caseTState(interfaces.asyn.asyn.node.TState node) {
    index = 3;
  }
  public void caseTAllow(interfaces.asyn.asyn.node.TAllow node) {
    index = 4;
  }
  public void caseTCall(interfaces.asyn.asyn.node.TCall node) {
    index = 5;
  }
  public void caseTIf(interfaces.asyn.asyn.node.TIf node) {
    index = 6;
  }
  public void caseTGoto(interfaces.asyn.asyn.node.TGoto node) {
    index = 7;
  }
  public void caseTAssign(interfaces.asyn.asyn.node.TAssign node) {
    index = 8;
  }
  public void caseTLPar(interfaces.asyn.asyn.node.TLPar node) {
    index = 9;
  }
  public void caseTRPar(interfaces.asyn.asyn.node.TRPar node) {
    index = 10;
  }
  public void caseTIdentifier(interfaces.asyn.asyn.node.TIdentifier node) {
    index = 11;
  }
  public void caseEOF(interfaces.asyn.asyn.node.EOF node) {
    index = 12;
  }
}
