package ch.veltavan.ivy.library;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IProject;

/**
 * Thrown if an {@link ILibraryConfiguration} should be created for a project
 * that has already a valid configuration
 *
 */
public class LibraryExistsAlreadyException extends ResourceDataModelException {

  public LibraryExistsAlreadyException(IProject project) {
    // The message uses project.getName(), so project must not be null.
    super("Project '" + project.getName() + "' already contains a library");
  }
}
