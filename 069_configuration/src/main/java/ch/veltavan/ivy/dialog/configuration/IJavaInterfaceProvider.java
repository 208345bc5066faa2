/*
 * Declares one method that creates the interface class of a dialog within a project.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.project.model.Project;

public interface IJavaInterfaceProvider
{
  Class<?> createInterfaceClass(Project project, IUserDialog fakeDialog);
}
