/*
 * Holds a tree node's display value and child flags. Identity comes solely from the int
 * identifier, which drives both equals and hashCode, so changing the value or the flags never
 * changes how hash collections find the handle.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class TreeNodeHandle
{

  public TreeNodeHandle(int identifier, Object value, boolean mayHaveChildren)
  {
    fIdentifier = identifier;
    fValue = value;
    fMayHaveChildren = mayHaveChildren;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof TreeNodeHandle)
    {
      if (((TreeNodeHandle) obj).fIdentifier == fIdentifier)
      {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(fIdentifier).toHashCode();
  }

  @Override
  public String toString()
  {
    // A null value shows as an empty string.
    return fValue == null ? "" : fValue.toString(); //$NON-NLS-1$
  }

  public void setHasChildren(boolean hasChildren)
  {
    fHasChildren = hasChildren;
  }

  public boolean hasChildren()
  {
    return fHasChildren;
  }

  protected void setValue(Object value)
  {
    fValue = value;
  }

  public void setMayHaveChildren(boolean mayHaveChildren)
  {
    fMayHaveChildren = mayHaveChildren;
  }

  public boolean isMayHaveChildren()
  {
    return fMayHaveChildren;
 }

  public boolean childrenLoaded()
  {
    return childrenLoaded;
  }

  /**
   * The loaded flag only goes from false to true; no method clears it.
   */
  public void setChildrenLoaded()
  {
    this.childrenLoaded = true;
  }
  
  /**
   * Puts hasChildren back to its initial true, but leaves childrenLoaded as it is.
   */
  public void resetChildrenFlag()
  {
    fHasChildren = true;
  }

  private int fIdentifier;

  private Object fValue;

  private boolean fHasChildren = true;

  private boolean fMayHaveChildren = true;

  private boolean childrenLoaded = false;

}
