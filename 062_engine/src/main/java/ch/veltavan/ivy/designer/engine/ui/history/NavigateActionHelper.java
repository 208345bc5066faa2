/*
 * Helpers for the history view's navigation actions: find the process element behind the current
 * selection and open a chosen target element. selectedElement climbs from the selected node to the
 * root, which holds the element, and returns it only if it is a NodeElement. gotoElement lets the
 * user pick one of the candidates, opens its process file in the editor at the element's PID and
 * then shows that element in the history view.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class NavigateActionHelper {

  static Optional<NodeElement> selectedElement(IStructuredSelection selection) {
    HistoryTreeNode treeNode = (HistoryTreeNode) selection.getFirstElement();
    if (treeNode != null) {
      while (treeNode.getParent() != null) {
          treeNode = treeNode.getParent();
      }

      BaseElement processElement = ((ProcessElementHistoryTreeNode) treeNode).getProcessElement();
      // Empty is returned when nothing is selected or when the root's element is not a
      // NodeElement.
      if (processElement instanceof NodeElement) {
        return Optional.of((NodeElement)processElement);
      }
    }
    return Optional.empty();
  }

  static void gotoElement(HistoryView historyView, String chooseTitle, List<NodeElement> processElements) {
    NodeElement processElement = chooseProcessElement(historyView.getViewSite().getShell(), chooseTitle, processElements);
    if (processElement != null) {
      IProcessEditor.openProcessEditor(historyView.getSite(),
          (IFile) ProcessNavigationUtil.getProcess(processElement.getRootProcess()).getResource(),
          processElement.getPid());
      historyView.setProcessElement(processElement);
    }
  }

  private static NodeElement chooseProcessElement(Shell shell, String chooseTitle, List<NodeElement> processElements) {
    // No candidates gives null, a single one is returned without a dialog, and several open a
    // selection dialog whose cancellation also gives null.
    if (processElements.size() < 1) {
      return null;
    } else if (processElements.size() == 1) {
      return processElements.get(0);
    } else {
      ProcessElementSelectionDialog dialog;
      dialog = new ProcessElementSelectionDialog(shell, chooseTitle);
      dialog.create();
      dialog.setInput(processElements);
      int result = dialog.open();
      if (result == Window.OK) {
        return (NodeElement) dialog.getSelection();
      }
    }
    return null;
  }
}
