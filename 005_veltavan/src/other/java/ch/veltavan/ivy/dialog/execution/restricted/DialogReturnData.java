/*
 * Return data keyed by a user dialog id that also keeps the project of the request that came
 * before the dialog. Both constructors pass the id to the superclass as the identifier and reject
 * a null argument through API.checkNotNull. One constructor takes the project from the previous
 * request, the other takes it directly.
 */
package ch.veltavan.ivy.dialog.execution.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.IProcessRequest;

/**
 * Return data for dialog execution
 *
 */
public class DialogReturnData extends AbstractReturnData
{
  private final Project previousRequestProject;

  public DialogReturnData(String userDialogId, IProcessRequest previousRequest)
  {
    super(userDialogId);
    API.checkNotNull(previousRequest, "previousRequest");
    this.previousRequestProject = previousRequest.project();
  }

  public DialogReturnData(String userDialogId, Project previousRequestProject)
  {
    super(userDialogId);
    API.checkNotNull(previousRequestProject, "previousRequestProject");
    this.previousRequestProject = previousRequestProject;
  }

  /**
   * Project of the previous request.
   */
  public Project getPreviousRequestProject()
  {
    return previousRequestProject;
  }
}
