/*
 * Wraps a REST client call activity. At construction it builds a call configurator over the
 * element and the project's model, which getCompleteInfo later asks for the configured REST
 * client.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;

import java.util.Map;
import java.util.Optional;

public class DataWrapperRestClientCall extends DataWrapperNode<RestClientCall> {

  private final RestClientCallConfigurator configurator;

  public DataWrapperRestClientCall(RestClientCall restClientCall, IIvyProject ivyProject) {
    super(restClientCall, ivyProject);
    // The configurator is created once in the constructor and reused by every later
    // getCompleteInfo call.
    this.configurator = new RestClientCallConfigurator(getElement(),
            ElementConfiguratorContext.of(Project.of(getIvyProject().project()).model()));
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    Optional<IRestClientConfig> restClientConfig = configurator.getRestClient();
    // When no REST client is configured, the restClient key is left out of the map entirely rather
    // than being set to an empty value.
    if (restClientConfig.isPresent()) {
      infoMap.put("restClient", restClientConfig.get().getName());
    }
  }
}
