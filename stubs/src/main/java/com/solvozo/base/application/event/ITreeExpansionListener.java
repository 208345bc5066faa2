// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

/** Listener for TreeExpansionEvent. */
public interface ITreeExpansionListener extends IEventListener
{
  void treeExpanded(TreeExpansionEvent event);

  void treeCollapsed(TreeExpansionEvent event);
}
