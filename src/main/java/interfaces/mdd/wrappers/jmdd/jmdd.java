/*
 * Java handle for one native object whose operations all run in the jmdd native library, which is
 * loaded when the class is first initialized. Static methods take handles and return new ones, and
 * instance methods act on the native value that this handle holds.
 */
package interfaces.mdd.wrappers.jmdd;

public class jmdd
{
  static {
    System.loadLibrary("jmdd");
  }

  /**
   * Native-side value stored as a long; the Java code here never reads or writes it.
   */
  protected long jmdd;

  public static native jmdd jmdd_and(jmdd f1, jmdd f2, boolean phase1, boolean phase2);
  public static native jmdd jmdd_ite(jmdd f, jmdd g, jmdd h, 
				     boolean phase1, boolean phase2, boolean phase3);
  public static native jmdd jmdd_or(jmdd f1, jmdd f2, boolean phase1, boolean phase2);
  public static native jmdd jmdd_xnor(jmdd f, jmdd g);
  public static native jmdd jmdd_xor(jmdd f, jmdd g);
  public static native void jmdd_array_free(jmdd[] funcs);
  public static native jmdd[] mdd_array_duplicate(jmdd[] funcs);
  public static native int jmdd_size_multiple(jmdd[] funcs);

  public native jmdd jmdd_dup();
  public native boolean jmdd_equal(jmdd g);
  public native void jmdd_free();
  public native long jmdd_get_manager();
  public native boolean jmdd_is_tautology(boolean phase);
  public native boolean jmdd_lequal(jmdd g, boolean phase1, boolean phase2);
  public native jmdd jmdd_not();
  public native int jmdd_size();
  public native int jmdd_top_var_id();
  public native jmdd jmdd_cofactor_minterm(jmdd minterm);

  protected native void jmdd_finalize();

  /**
   * Runs when the garbage collector reclaims this handle and passes the cleanup to native code.
   */
  public void finalize() {
    jmdd_finalize();
  }
}
