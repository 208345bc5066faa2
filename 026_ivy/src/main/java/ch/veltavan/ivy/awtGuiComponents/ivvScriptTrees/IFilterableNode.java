/*
 * Read-only view of a tree node for filtering: its name, value, children and parent, and whether
 * any descendant holds user data.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees;

public abstract interface IFilterableNode
{
  public abstract String getFilterableName();

  public abstract IFilterableNode[] getFilterableChildren();

  public abstract String getFilterableValue();

  public abstract boolean filterHasUserModifiedChilds();

  public abstract IFilterableNode getFilterableParent();
}
