/*
 * Base type of the history tree model. Each node keeps a fixed parent link, while subclasses
 * compute its children, whether it has any, and its label and image for a given project.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.project.IIvyProject;

import java.util.List;

import org.eclipse.swt.graphics.Image;

abstract class HistoryTreeNode {

  private final HistoryTreeNode parent;
  protected List<HistoryTreeNode> children;

  HistoryTreeNode(HistoryTreeNode parent) {
    this.parent = parent;
  }

  HistoryTreeNode getParent() {
    return this.parent;
  }

  abstract HistoryTreeNode[] getChildren(IIvyProject project);

  abstract boolean hasChildren(IIvyProject project);

  abstract String getName();

  abstract Image getImage();
}
