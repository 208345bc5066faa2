package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.project.model.ProjectModel;

/**
 * Allows to implement a custom Java interfaces for a user dialog based on the viewer that can be implemented in the Java layer. 
 */
public interface IJavaInterfaceProvider
{
  /**
   * Creates a Java interface for an user dialog.
   * @param projectModel the project of the user dialog
   * @param userDialog the user dialog to create the interface from.
   *
   * @return the newly created Java interface class.
   */
  Class<?> createInterfaceClass(ProjectModel projectModel, IUserDialog userDialog);
}
