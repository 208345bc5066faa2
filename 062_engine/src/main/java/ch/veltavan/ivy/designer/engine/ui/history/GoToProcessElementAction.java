/*
 * Opens the process editor that holds the selected history element, then returns focus to the
 * history view. The process file is found by resolving the node's root process through the
 * navigation utility and casting its resource to a file. The node's pid tells the editor which
 * element to show. Enabling only checks that the selection is non-empty, so run still goes through
 * the helper's optional and does nothing when no element is resolved.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Opens the process editor that contains the selected process element.
 */
public class GoToProcessElementAction extends SelectionProviderAction {

  private final HistoryView historyView;

  public GoToProcessElementAction(HistoryView historyView, ISelectionProvider selectionProvider) {
    super(selectionProvider, "Go to process element");
    setImageDescriptor(ImageDescriptor
            .createFromImage((Image)IconFactory.get().getElementInto(Size.SIZE_16)));
    setToolTipText("Go to process element");
    this.historyView = historyView;
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection newSelection) {
    // Unlike the next and previous actions, this does not look at the node's connections: any
    // non-empty selection enables it.
    setEnabled(!newSelection.isEmpty());
  }

  @Override
  public void run() {
    NavigateActionHelper.selectedElement(getStructuredSelection())
      .ifPresent(
              node -> {
                IProcessEditor.openProcessEditor(
                        historyView.getSite(),
                        (IFile)ProcessNavigationUtil.getProcess(node.getRootProcess()).getResource(),
                        node.getPid());
                // Called after the editor is opened, so that the history view holds focus
                // afterwards.
                this.historyView.setFocus();
              });
  }
}
