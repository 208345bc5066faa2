/*
 * Handles the "openForm" action. It resolves the data class selected in the editor and opens the
 * view file of the user dialog that owns it, but only when the first project-relative path segment
 * of the storage is src_hd. The editor opens asynchronously through SwtActionHelper.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.client.action;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.dataclass.editor.lsp.impl.DataClassSelection;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.lsp.common.action.ActionContext;

public class OpenFormAction implements DataClassEditorAction
{
  @Override
  public String kindId()
  {
    return "openForm";
  }

  @Override
  public void execute(ActionContext action)
  {
    var selection = DataClassSelection.of((DataClassEditorDataContext)action.context());
    // Each step goes through Optional.map, so a missing model, user dialog or view file ends the
    // chain without opening anything.
    selection.rdm()
      .filter(d -> "src_hd".equals(d.getStorage().getProjectRelativePath().segment(0)))
      .map(data -> UserDialogNavigationUtil.getUserDialog(data.getResource()))
      .map(IUserDialog::getViewFile)
      .ifPresent(SwtActionHelper::openEditor);
  }
  
}
