/*
 * Handles the "openDataClass" action: it resolves the form's data model, takes the data class of
 * its user dialog and opens that class's resource file. Nothing opens when the form has no data
 * model.
 */
package ch.veltavan.ivy.dialog.form.ui.action.open;

import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.FormSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import org.eclipse.core.resources.IFile;

public class OpenDataClassActionHandler implements FormActionHandler {
  private static final String ID = "openDataClass";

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
    IDataClass dataClass = selection.rdm().get().getUserDialog().getDataClass();
    // The resource is cast to IFile because the helper opens only files.
    SwtFormActionHelper.openEditor((IFile)dataClass.getResource());
  }

}
