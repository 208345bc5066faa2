// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.dtinfo;

/** Makes design-time info objects. */
public class DTInfoFactory
{
  public static final DTInfoFactory eINSTANCE = new DTInfoFactory();

  public Operation createOperation()
  {
    return new Operation();
  }
}
