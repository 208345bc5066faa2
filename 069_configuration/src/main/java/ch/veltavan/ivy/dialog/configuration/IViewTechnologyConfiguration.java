package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.dialog.configuration.restricted.AbstractUserDialogDecorator;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.Resource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Configures a specific view technology. Can create the needed view resources as well as the java interface of the user
 * dialog.
 */
public interface IViewTechnologyConfiguration extends IUserDialogViewProvider, IJavaInterfaceProvider
{
  /**
   * Gets the view technology identifier. Should not contain white-spaces!
   * 
   * @return the view technology identifier
   */
  String getIdentifier();

  /**
   * Gets the view technology name.
   * 
   * @return the view technology name
   */
  String getName();
  
  /**
   * Creates view resources needed by the view technology.
   * @param creationParams the parameters of the dialog to create
   */
  void createViewResources(DialogCreationParameters creationParams);

  /**
   * Creates view resources needed by the view technology, reporting to the given monitor.
   * @param creationParams the parameters of the dialog to create
   * @param monitor progress monitor, may be null
   */
  default void createViewResources(DialogCreationParameters creationParams, IProgressMonitor monitor)
  {
    createViewResources(creationParams);
  }

  /**
   * @param userDialog dialog of this view technology
   * @return the dialog with the members of this view technology or null if the technology adds none
   */
  default AbstractUserDialogDecorator decorateUserDialog(IProjectUserDialog userDialog)
  {
    return null;
  }

  /**
   * @return patterns of the files in the source folder that are no java sources
   */
  default IPath[] getSourceFolderExclusionPatterns()
  {
    return new IPath[0];
  }

  /**
   * The root folder of UserDialog sources for this view technology
   * @return the path to the source location for this view technology
   */
  default IPath getSourceFolder()
  {
    // DialogCreationParameters uses both folder defaults to locate the same dialog root, so this
    // path and sourceFolder() must stay equal.
    return new Path("src_hd");
  }
  
  /**
   * The root folder of UserDialog sources for this view technology
   * @return the path to the source location for this view technology
   */
  default FilePath sourceFolder()
  {
    return FilePath.of("src_hd");
  }
  
  /**
   * Creates the source folder of this view technology in the given project
   */
  default void initialize(IProject project)
  {
    try
    {
      // CoreException is wrapped as unchecked, so callers of initialize need no throws clause.
      EclipseResourceUtil.createFolder(project.getFolder(getSourceFolder()));
    }
    catch (CoreException ex)
    {
      throw new RuntimeException("Could not create source folder for this view technology", ex);
    }
  }

  boolean isResponsible(Resource resource);
}
