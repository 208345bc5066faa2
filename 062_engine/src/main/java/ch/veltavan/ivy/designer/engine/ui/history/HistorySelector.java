/*
 * Feeds selections made elsewhere into the history view, and loads the current selection as soon
 * as it is constructed. Only a selection that resolves to exactly one node updates the view;
 * otherwise the view keeps its element.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.designer.process.ui.editor.selection.ViewSelector;
import ch.veltavan.ivy.process.model.NodeElement;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;

public class HistorySelector extends ViewSelector {

  private final HistoryView viewer;

  public HistorySelector(HistoryView viewer) {
    this.viewer = viewer;
    loadCurrentSelection();
  }

  @Override
  protected void selectionChanged(ISelection selection) {
    List<NodeElement> nodes = this.getSelectedNodesOf(selection);
    if (nodes.size() == 1) {
      this.viewer.setNewProcessElementIfRequired(nodes.get(0));
    }
  }
}
