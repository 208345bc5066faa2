// Stand-in for the Eclipse CSS tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.css.core.internal;

/** The CSS core plug-in; its callers only ask whether it is there. */
public class CSSCorePlugin
{
  private static final CSSCorePlugin DEFAULT = new CSSCorePlugin();

  /** the one instance of the plug-in */
  public static CSSCorePlugin getDefault()
  {
    return DEFAULT;
  }
}
