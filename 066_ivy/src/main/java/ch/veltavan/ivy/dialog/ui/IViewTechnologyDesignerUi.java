package ch.veltavan.ivy.dialog.ui;

import org.eclipse.core.resources.IResource;

/**
 * Defines all view technology designer specific UI settings.
 *
 */
public interface IViewTechnologyDesignerUi
{
  /**
   * Retrieves the id of the {@link IEditorPart} that will
   * be used as default editor for the view technology.
   * 
   * @return id of the {@link IEditorPart}
   */
  String getPreferredEditorId();
  
  /**
   * Returns the name of the root source folder for all
   * view related source files of the technology.
   * 
   * @return name of the root source folder
   */
  String getRootSourceFolderName();
  
  /**
   * Gets the {@link IViewLayoutProvider} for this view technology.
   * 
   * @return the implementation of a {@link IViewLayoutProvider}
   */
  IViewLayoutProvider getViewLayoutProvider();
  
  /**
   * Returns if this view technology is responsible for that given resource.
   * 
   * @param resource a resource
   * @return {@code true} if the view technology accepts the resource
   */
  boolean isResponsibleFor(IResource resource);
}
