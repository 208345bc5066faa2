/*
 * Maps a component resource name to the view file of the user dialog it names.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.util.IvyRuntimeException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;

/**
 * Get the content of a resource that represents an "Ivy Components" 
 */
public class IvyComponentResourceLoader extends AbstractLibraryResourceLoader
{
  private static final String XHTML = ".xhtml";
  private IProjectUserDialogManager manager;

  public IvyComponentResourceLoader(IProjectUserDialogManager manager)
  {
    this.manager = manager;
  }

  @Override
  protected IFile getResourceFile(String resourceName)
  {
    // Example: "forms/Address.xhtml" is looked up as dialog id "forms/Address"; names without the
    // suffix are rejected.
    if(!StringUtils.endsWith(resourceName, XHTML))
    {
      throw new IllegalStateException("Component resource must end with '"+XHTML+"'");
    }
    String htmlDialogId = StringUtils.removeEnd(resourceName, XHTML);
    IUserDialog userDialog = manager.findUserDialog(htmlDialogId);
    // An unknown dialog throws instead of producing the base class's null, so callers see an
    // error, not a missing resource.
    if (userDialog == null)
    {
      throw new IvyRuntimeException("The dialog with resource file " + resourceName + " could not be found!");
    }
    return userDialog.getViewFile();
  }
}
