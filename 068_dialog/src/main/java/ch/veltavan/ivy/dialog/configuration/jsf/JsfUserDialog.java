/*
 * Decorates a project user dialog with JSF behaviour. It finds the dialog's .xhtml view in the
 * dialog's folder and gets an interface class from a creator bound to this dialog and its project.
 */
package ch.veltavan.ivy.dialog.configuration.jsf;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.jsf.internal.IvyLogicBeanInterfaceCreator;
import ch.veltavan.ivy.dialog.configuration.restricted.AbstractUserDialogDecorator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public class JsfUserDialog extends AbstractUserDialogDecorator
{
  /**
   * Runs once per instance, after the superclass constructor returns, with the project resolved
   * from getResource().
   */
  private final IvyLogicBeanInterfaceCreator interfaceCreator = new IvyLogicBeanInterfaceCreator(getIvyProject(), this);

  JsfUserDialog(IProjectUserDialog userDialog)
  {
    super(userDialog);
  }

  @Override
  public IFile getViewFile()
  {
    // The dialog resource must be a folder, or this cast throws.
    IFolder dialogFolder = (IFolder) getResource();
    // A dialog whose simple name is Person yields Person.xhtml in that folder.
    return dialogFolder.getFile(getSimpleName()+".xhtml");
  }

  public Class<?> getInterfaceClass()
  {
    return interfaceCreator.getOrCreateInterfaceClass();
  }

  private IIvyProject getIvyProject()
  {
    return IvyProjectNavigationUtil.getIvyProject(getResource());
  }
}
