package ch.veltavan.ivy.designer.webeditor.helpers;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

/**
 * This class helps developer to get the {@link IFile} data from DOM {@link Element} tree. 
 */
@SuppressWarnings("restriction")
public final class ResourcesHelper
{
  /**
   * Gets the view file of an Ivy component <code>element</code>.
   * @param element element whose local name identifies the user dialog.
   * @return view {@link IFile} of the user dialog named by the local name of the
   *         <code>element</code>, or null if there is no such dialog or view file.
   */
  public static IFile getViewFileOfIvyComponent(Element element)
  {
    IIvyProject project = BindingUtil.getIvyProject(element);
    try
    {
      // The element's local name, without prefix, is the dialog name looked up.
      IUserDialog dialog = IProjectUserDialogManager.of(project.project()).findUserDialog(element.getLocalName());
      if (dialog == null || dialog.getViewFile() == null)
      {
        return null;
      }
      return dialog.getViewFile();
    }
    catch (ResourceDataModelException e)
    {
      return null;
    }
  }
}
