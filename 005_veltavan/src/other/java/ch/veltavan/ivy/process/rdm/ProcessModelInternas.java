package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

/**
 * @deprecated since 14.0
 */
@Deprecated(since = "14.0")
public class ProcessModelInternas
{
  /**
   * Gets the project, to which the process belongs
   *
   * @param process the process model
   * @return the project
   */
  @Deprecated(since = "14.0")
  public static ProjectModel projectOf(ch.veltavan.ivy.process.model.Process process)
  {
    // The cast is needed because project() is declared with a more general type. Yields null when
    // the process has no data model.
    return (ProjectModel) IProcessManager.instance().findProcessRdm(process)
      .map(IResourceDataModel::project)
      .orElse(null);
  }
}
