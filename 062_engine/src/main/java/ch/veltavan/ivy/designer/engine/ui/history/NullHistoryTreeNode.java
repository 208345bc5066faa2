/*
 * Empty placeholder input for the history tree: it has no parent, no children, no image and an
 * empty name, so HistoryView shows a blank tree when no element history is available.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.swt.graphics.Image;

public class NullHistoryTreeNode extends HistoryTreeNode {
  NullHistoryTreeNode() {
    super(null);
  }

  @Override
  HistoryTreeNode[] getChildren(IIvyProject project) {
    return new HistoryTreeNode[0];
  }

  @Override
  Image getImage() {
    return null;
  }

  @Override
  String getName() {
    return "";
  }

  @Override
  boolean hasChildren(IIvyProject project) {
    return false;
  }
}
