/*
 * Signals that a project already holds a library, with a message naming that project. A null
 * project fails with NullPointerException while the message is built.
 */
package ch.veltavan.ivy.library;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

public class LibraryExistsAlreadyException extends ResourceDataModelException
{
  /**
   * <p>Constructor for LibraryExistsAlreadyException.</p>
   *
   * @param project a {@link ch.veltavan.ivy.project.model.ProjectModel} object
   */
  public LibraryExistsAlreadyException(ProjectModel project)
  {
    super("Project '"+project.name()+"' already contains a library");
  }
}
