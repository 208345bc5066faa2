/*
 * Identifies Form dialogs for the designer: it claims only HTML dialog folders whose direct
 * members include a file ending in .f.json, and these open in the Form editor under the id Form.
 */
package ch.veltavan.ivy.dialog.form.ui.view;

import ch.veltavan.ivy.designer.ui.view.IViewTechnologyDesignerUi;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;

import java.util.stream.Stream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

@SuppressWarnings("restriction")
public class FormDialogTechnologyUi implements IViewTechnologyDesignerUi
{
  @Override
  public String getViewTechId()
  {
    return "Form";
  }

  @Override
  public String getPreferredEditorId()
  {
    return "ch.veltavan.ivy.dialog.form.ui.FormEditor";
  }

  @Override
  public boolean isResponsibleFor(IResource resource)
  {
    return UserDialogUtil.isHtmlDialog(resource) && hasForm(resource);
  }

  private boolean hasForm(IResource resource)
  {
    if (resource instanceof IFolder)
    {
      IFolder folder = (IFolder) resource;
      try
      {
        // Only direct members are checked, so a form file inside a subfolder is not found.
        return Stream.of(folder.members()).anyMatch(res -> res.getName().endsWith(".f.json"));
      }
      catch (CoreException ex)
      {
        // A folder whose members cannot be read counts as having no form instead of failing the
        // check.
        return false;
      }
    }
    return false;
  }

}
