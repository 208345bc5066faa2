/*
 * Handles the "openProcess" action the same way as the data class action, but opens the process
 * resource of the form's user dialog. It does nothing when no data model is found.
 */
package ch.veltavan.ivy.dialog.form.ui.action.open;

import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.FormSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.rdm.IProcess;

import org.eclipse.core.resources.IFile;

public class OpenProcessActionHandler implements FormActionHandler {
  private static final String ID = "openProcess";

  @Override
  public String kindId() {
    return ID;
  }

  @Override
  public void execute(ActionContext action) {
    var selection = FormSelection.of((FormContext)action.context());
    if (selection.rdm().isEmpty()) {
      return;
    }
    IProcess process = selection.rdm().get().getUserDialog().getProcess();
    SwtFormActionHelper.openEditor((IFile)process.getResource());
  }

}
