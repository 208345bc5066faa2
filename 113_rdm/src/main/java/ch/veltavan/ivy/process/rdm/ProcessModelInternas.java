package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

/**
 * Very, very internal implementation ...
 *
 */
public class ProcessModelInternas
{
  /**
   * @param process the process element (from the pmv)
   * @return the defining project of this process
   */
  public static Project projectOf(ch.veltavan.ivy.process.model.Process process)
  {
    // Only models already loaded into an RDM are found, matched by identity. Otherwise this
    // returns null.
    return IProcessManager.instance().findProcessRdm(process)
      .map(IResourceDataModel::project).orElse(null);
  }

  /**
   * @param manager the process manager of a project
   * @return the facade that holds the z-based process models of the project
   */
  public static ZFacade facadeOf(IProjectProcessManager manager)
  {
    return ((IProjectProcessManagerZ) manager).getZFacade();
  }

  /**
   * @param process the process element (from the pmv)
   * @return the defining process model version of this process
   */
  public static IProcessModelVersion pmvOf(ch.veltavan.ivy.process.model.Process process)
  {
    // projectOf may return null, and that value is passed on unchanged.
    return IProcessModelVersion.of(projectOf(process));
  }

  /**
   * @param process the process element (from the pmv)
   * @return the model of the defining project of this process, or null if there is none
   */
  public static ProjectModel projectModelOf(ch.veltavan.ivy.process.model.Process process)
  {
    var project = ch.veltavan.ivy.application.project.Project.of(projectOf(process));
    return project == null ? null : project.model();
  }
}
