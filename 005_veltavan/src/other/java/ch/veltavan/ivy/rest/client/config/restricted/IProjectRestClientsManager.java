package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;

import java.util.Optional;

public interface IProjectRestClientsManager extends //
    IProjectResourceDataModel<IRestClients>
{

  /**
   * Retrieve a project's REST clients
   * @return the clients
   */
  IRestClients getRestClients();

  /**
   * search a REST client by name in this project
   * @param name - the name as specified in the config file
   * @return a found client or {@link Optional#empty()}
   */
  Optional<IRestClientConfig> findRestClient(String name);

  /**
   * @param restClientKey with pattern $scope-$name
   * @return specification for a REST client that this project uses
   */
  Optional<RestServiceSpec> findRestConnections(String restClientKey);

  /**
   * Every call looks up the global manager through the injector and asks it for this project's
   * data model.
   */
  static IProjectRestClientsManager of(ProjectModel project) {
    return IRestClientsManager.instance().getProjectDataModelFor(project);
  }
}
