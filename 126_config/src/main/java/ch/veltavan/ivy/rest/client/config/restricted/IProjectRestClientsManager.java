/*
 * Gives per-project access to REST client configurations: the whole collection, one client by id,
 * and its service connections by id. Both of() factories go through the global manager. The
 * ProjectModel variant first maps the model to its process model version and returns null when
 * there is none.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;

import java.util.Optional;
import java.util.UUID;

public interface IProjectRestClientsManager extends IProjectResourceDataModel<IRestClients>
{
  IRestClients getRestClients();
  
  Optional<IRestClientConfig> findRestClient(UUID id);

  Optional<RestServiceSpec> findRestConnections(UUID id);
  
  static IProjectRestClientsManager of(Project project)
  {
    return IRestClientsManager.instance().getProjectDataModelFor(project);
  }

  /**
   * The manager of the project that the process model version of the given project model stands for.
   */
  static IProjectRestClientsManager of(ProjectModel project)
  {
    var pmv = IProcessModelVersion.of(project);
    return pmv == null ? null : of(pmv.project());
  }
}
