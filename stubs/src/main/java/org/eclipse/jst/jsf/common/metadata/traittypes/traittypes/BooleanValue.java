// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.traittypes.traittypes;

/** A trait value that is true or false. */
public class BooleanValue
{
  private boolean trueValue;

  public boolean isTrue()
  {
    return trueValue;
  }

  public void setTrue(boolean value)
  {
    this.trueValue = value;
  }
}
