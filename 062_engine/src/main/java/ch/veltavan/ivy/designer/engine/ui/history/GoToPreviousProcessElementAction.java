/*
 * Action that moves the history view back to the elements that lead into the selected node, by
 * walking each incoming connector to its source. Enabling is recomputed on each selection change
 * from the same predecessor list that run hands to the navigation helper. A node without incoming
 * connectors, or a selection the helper cannot resolve, keeps the action disabled.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Navigates to the previous process element in the execution.
 */
public class GoToPreviousProcessElementAction extends SelectionProviderAction {

  private final HistoryView historyView;

  public GoToPreviousProcessElementAction(HistoryView historyView, ISelectionProvider selectionProvider) {
    super(selectionProvider, "Go to previous process element");
    setImageDescriptor(ImageDescriptor
            .createFromImage((Image)IconFactory.get().getElementUp(Size.SIZE_16)));
    setToolTipText("Go to previous process element in the execution");
    this.historyView = historyView;
    // Starts disabled until the first selection change reports a node with at least one
    // predecessor.
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection newSelection) {
    setEnabled(getPreviousProcessElements().size() > 0);
  }

  private List<NodeElement> getPreviousProcessElements() {
    // Sources are read through the Connector type rather than SequenceFlow, and a missing
    // selection maps to an empty list rather than null.
    return NavigateActionHelper.selectedElement(getStructuredSelection())
        .map(node -> node.getIncoming().stream().map(Connector::getSource).toList())
        .orElseGet(List::of);
  }

  @Override
  public void run() {
    NavigateActionHelper.gotoElement(historyView, "Goto previous process element", getPreviousProcessElements());
  }
}
