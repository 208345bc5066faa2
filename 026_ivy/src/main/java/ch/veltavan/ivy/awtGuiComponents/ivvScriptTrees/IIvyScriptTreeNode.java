/*
 * Reports whether a node or its descendants hold errors or data.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees;

public abstract interface IIvyScriptTreeNode
{
  public abstract boolean hasSuccessorError();

  public abstract boolean hasSuccessorData();
}
