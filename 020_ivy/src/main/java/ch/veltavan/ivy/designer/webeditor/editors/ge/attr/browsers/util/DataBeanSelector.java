/*
 * Drives an attribute selector's tree so that a dotted data path such as "data.person.name"
 * becomes a selected tree item. setInput must run first: it takes the tree viewer and root item
 * that setSelectedBean relies on. fSelectedPath is shared state that each expand call extends by
 * one node, so the path always mirrors the chain of items opened so far. When a label is not
 * found, the walk stops, the tree collapses and only the root stays open.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.util;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.ui.IvyScriptAttributeSelector;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.project.model.Project;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class DataBeanSelector extends IvyScriptAttributeSelector {

  private TreeViewer fTreeViewer;
  private TreeItem fRootItem;
  private TreePath fSelectedPath;

  public DataBeanSelector(AbstractSelectionDialog dialog, Composite parent, int style, Project project) {
    super(dialog, parent, style, project);
  }

  public TreeViewer getTreeViewer() {
    return fTreeViewer;
  }

  @Override
  public void setInput(Object context) {
    super.setInput(context);
    // The parent builds the structured viewer in setInput, so it can only be cast to a tree viewer
    // after that call.
    fTreeViewer = (TreeViewer) getStructuredViewer();
    fTreeViewer.getTree().setFocus();
    fRootItem = fTreeViewer.getTree().getTopItem();
    // Seeds the expansion path with the root's data, so later expand calls grow it from the root
    // downwards.
    fSelectedPath = new TreePath(new Object[] { fRootItem.getData() });

    setContextModeToProcessData();
  }

  private void setContextModeToProcessData() {
    fTreeViewer.refresh();
  }

  public void setSelectedBean(String pathAsString) {
    // Starts from an empty path, because selectChildByLabel first expands the root and so adds the
    // root node itself.
    fSelectedPath = new TreePath(new Object[] {});
    // Example: "data.person.name" gives "person.name" and then the segments ["person", "name"];
    // without a "data." prefix substringAfter returns "", which splits into the single segment "".
    String fieldURI = StringUtils.substringAfter(pathAsString, "data.");
    String[] segments = fieldURI.split("\\.");
    selectItem(segments);
  }

  private void selectItem(String[] segments) {
    fRootItem = fTreeViewer.getTree().getItem(0);
    TreeItem selected = fRootItem;
    for (String itemLabel : segments) {
      // After one miss, selected is null and the remaining segments are skipped.
      if (selected != null) {
        selected = selectChildByLabel(selected, itemLabel);
      }
    }
  }

  /**
   * Expands the parent before reading its items, so children of a lazily filled tree exist; the
   * first child whose text equals the label wins.
   */
  private TreeItem selectChildByLabel(TreeItem parent, String itemLabel) {
    expand(parent);
    for (TreeItem child : parent.getItems()) {
      if (itemLabel.equals(child.getText())) {
        selectItem(child);
        return child;
      }
    }
    resetView();
    return null;
  }

  private void selectItem(TreeItem child) {
    fTreeViewer.getTree().setSelection(child);
  }

  /**
   * A miss discards the partial path and opens just the root level again.
   */
  private void resetView() {
    fTreeViewer.collapseAll();
    fSelectedPath = new TreePath(new Object[] {});
    expand(fRootItem);
  }

  private void expand(TreeItem item) {
    // Appends the item's data, so the path only stays valid when items are expanded strictly
    // parent before child.
    fSelectedPath = fSelectedPath.createChildPath(item.getData());
    fTreeViewer.expandToLevel(fSelectedPath, 1);
  }

}
