package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.dialog.configuration.restricted.AbstractUserDialogDecorator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface can be implemented to add additional view technologies to dialog creation wizard. It can be used to
 * extend the set of view technologies supported out-of-the-box by the designer.<br>
 * Implementations of this interface are loaded as extensions. Configurations obtained via this interface can be
 * retrieved using {@link ViewTechnologyConfigurationRegistry}.
 */
public interface IViewTechnologyConfiguration
{

  /**
   * The identifier for this kind of view technology. This identifier is used to store the view technology of a
   * {@link IUserDialog}.
   *
   * @return identifier of this view technologies adapter
   */
  String getIdentifier();

  /**
   * The name of this kind of view technology. This name is displayed in the user dialog creation wizard.
   *
   * @return name of this view technologies adapter
   */
  String getName();

  /**
   * Creates view resources and other resource fragments required by this view technology.
   */
  void createViewResources(DialogCreationParameters creationParameters, IProgressMonitor monitor);

  /**
   * Wraps the provided {@link IProjectUserDialog} into an {@link AbstractUserDialogDecorator} subclass which implements
   * the specific behavior of this particular kind of view technology.
   *
   * @return a delegating wrapper that implements the view technology specific behavior for this kind of view
   *         technology
   */
  AbstractUserDialogDecorator decorateUserDialog(IProjectUserDialog userDialog);

  /**
   * The project relative path to the source folder in which the view resources are placed. It is recommended to place
   * all resources in the same root directory (and subdirectories).
   *
   * @return the source folder containing all view resources
   */
  IPath getSourceFolder();

  /**
   * The exclusion patterns for the source folder.
   *
   * @return array of {@link IPath}, where every entry represents an exclusion pattern in the source folder
   */
  IPath[] getSourceFolderExclusionPatterns();
}
