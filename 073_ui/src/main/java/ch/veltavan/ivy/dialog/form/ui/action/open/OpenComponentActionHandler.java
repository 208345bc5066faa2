/*
 * Handles the "openComponent" action from a form editor: it looks up the user dialog named by the
 * payload in the form's project and opens that dialog's view file.
 */
package ch.veltavan.ivy.dialog.form.ui.action.open;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.FormSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;

public class OpenComponentActionHandler implements FormActionHandler {
  private static final String ID = "openComponent";

  @Override
  public String kindId() {
    return ID;
  }

  @Override
  public void execute(ActionContext action) {
    var selection = FormSelection.of((FormContext)action.context());
    // Returns quietly when the form's project cannot be resolved or the payload is empty, because
    // the payload is the id used for the lookup.
    if (selection.project().isEmpty() || action.payload().isEmpty()) {
      return;
    }
    IUserDialog dialog = IProjectUserDialogManager.of(selection.project().get())
            .findUserDialog(action.payload());
    // An unknown id gives null, so no editor opens.
    if (dialog == null) {
      return;
    }
    SwtFormActionHelper.openEditor(dialog.getViewFile());
  }

}
