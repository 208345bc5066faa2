/*
 * Supplies the diagram decorator for REST client call elements. It looks up the referenced REST
 * client configuration in the element's project and turns the client's icon URI into a decorator.
 * Any other element type, a missing target or project, or a failure reading the configuration
 * gives NO_DECORATOR, and only the read failure is logged.
 */
package ch.veltavan.ivy.process.config.activity.call.rest;

import ch.veltavan.ivy.process.decorator.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.util.Optional;

public class RestClientDecoratorResolver implements ReferencedDecoratorResolver {

  private static final Logger LOGGER = Logger.getPackageLogger(RestClientDecoratorResolver.class);

  /**
   * Injected manager that hands out each project's REST client data model.
   */
  @Inject
  private IRestClientsManager restClients;

  @Override
  public Decorator resolveDecoratorReferencedBy(BaseElement element) {
    if (element instanceof RestClientCall restClient) {
      var restClientConfig = getRestClientConfig(restClient);
      // A client that is not found, or one whose icon is null, ends as NO_DECORATOR.
      return restClientConfig
              .map(IRestClientConfig::getIcon)
              .map(Decorator::fromUri)
              .orElse(Decorator.NO_DECORATOR);
    }
    return Decorator.NO_DECORATOR;
  }

  private Optional<IRestClientConfig> getRestClientConfig(RestClientCall restClient) {
    var target = restClient.getTarget();
    if (target == null) {
      return Optional.empty();
    }
    var project = ProcessModelInternas.projectOf(restClient.getRootProcess());
    if (project == null) {
      return Optional.empty();
    }
    var restClientId = target.getClientId();
    try {
      var projectRestClients = restClients.getProjectDataModelFor(project);
      return projectRestClients.findRestClient(restClientId);
    } catch (ResourceDataModelException ex) {
      // Logs the failure with the client id, then treats the client as absent.
      LOGGER.error("Could not read rest client configuration of "+restClientId, ex);
      return Optional.empty();
    }
  }

}
