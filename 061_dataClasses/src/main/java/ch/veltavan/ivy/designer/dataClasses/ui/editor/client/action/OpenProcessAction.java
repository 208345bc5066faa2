/*
 * Handles the "openProcess" action. It applies the same src_hd first-segment filter as openForm to
 * the selected data class, then opens the process file of the owning user dialog instead of its
 * view. The process resource is cast to IFile before opening, and SwtActionHelper opens the editor
 * asynchronously.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.client.action;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.dataclass.editor.lsp.impl.DataClassSelection;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.lsp.common.action.ActionContext;

import org.eclipse.core.resources.IFile;

public class OpenProcessAction implements DataClassEditorAction
{
  @Override
  public String kindId()
  {
    return "openProcess";
  }

  @Override
  public void execute(ActionContext action)
  {
    var selection = DataClassSelection.of((DataClassEditorDataContext)action.context());
    selection.rdm()
      .filter(d -> "src_hd".equals(d.getStorage().getProjectRelativePath().segment(0)))
      .map(data -> UserDialogNavigationUtil.getUserDialog(data.getResource()))
      .map(ud -> (IFile)ud.getProcess().getResource())
      .ifPresent(SwtActionHelper::openEditor);
  }
  
}
