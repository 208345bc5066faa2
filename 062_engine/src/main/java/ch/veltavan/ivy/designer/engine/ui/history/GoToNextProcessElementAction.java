/*
 * Action that moves the history view to the elements that follow the selected node, by following
 * each outgoing sequence flow to its target. On every selection change, the enabled state is
 * recomputed from the same successor list that run passes to the navigation helper. The action is
 * therefore disabled whenever the selected node has no outgoing flows or the helper yields no
 * element.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.actions.SelectionProviderAction;

public class GoToNextProcessElementAction extends SelectionProviderAction {

  private final HistoryView historyView;

  public GoToNextProcessElementAction(HistoryView historyView, ISelectionProvider selectionProvider) {
    super(selectionProvider, "Go to next process element");
    setImageDescriptor(ImageDescriptor
            .createFromImage((Image)IconFactory.get().getElementDown(Size.SIZE_16)));
    setToolTipText("Go to next process element in the execution");
    this.historyView = historyView;
    // Starts disabled until the first selection change reports a node with at least one successor.
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection newSelection) {
    setEnabled(getNextProcessElements().size() > 0);
  }

  private List<NodeElement> getNextProcessElements() {
    // When no element is selected, this returns an empty list instead of null, so the size check
    // and the helper call need no null test.
    return NavigateActionHelper.selectedElement(getStructuredSelection())
        .map(node -> node.getOutgoing().stream().map(SequenceFlow::getTarget).toList())
        .orElseGet(List::of);
  }

  @Override
  public void run() {
    NavigateActionHelper.gotoElement(historyView, "Goto next process element", getNextProcessElements());
  }
}
