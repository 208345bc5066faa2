/*
 * Finds the icon decorator for a process element that calls a configured REST client. Elements
 * other than REST client calls get no decorator. For a REST client call, the target's client id is
 * looked up in the injected manager's data model for the element's project. The icon of the
 * matching configuration becomes the decorator. A missing target, project or configuration, or a
 * failure to read the configuration, yields NO_DECORATOR instead.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.log.Logger;

import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

public class RestClientDecoratorResolver implements ReferencedDecoratorResolver
{

  private static final Logger LOGGER = Logger.getPackageLogger(RestClientDecoratorResolver.class);

  /**
   * Dereferenced only once the call has both a target and a project, so those early exits do not
   * touch it.
   */
  @Inject
  private IRestClientsManager restClients;

  @Override
  public Decorator resolveDecoratorReferencedBy(BaseElement element)
  {
    if (!(element instanceof RestClientCall)) {
      return Decorator.NO_DECORATOR;
    }
    Optional<IRestClientConfig> restClientConfig = getRestClientConfig( (RestClientCall)element);

    // If getIcon returns null, Optional.map turns the result empty, so a configuration without an
    // icon also falls back to NO_DECORATOR.
    return restClientConfig.map(IRestClientConfig::getIcon).map(Decorator::fromUri).orElse(Decorator.NO_DECORATOR);
  }

  private Optional<IRestClientConfig> getRestClientConfig(RestClientCall restClient)
  {
    RestTarget target = restClient.getTarget();
    if (target == null) {
      return Optional.empty();
    }

    Project project = ProcessModelInternas.projectOf(restClient.getRootProcess());
    if (project == null) {
      return Optional.empty();
    }

    UUID restClientId = target.getClientId();
    try {
      IProjectRestClientsManager projectRestClients = restClients.getProjectDataModelFor(project);
      Optional<IRestClientConfig> restClientConfig = projectRestClients.findRestClient(restClientId);
      return restClientConfig;
    }
    catch (ResourceDataModelException ex) {
      LOGGER.error("Could not read rest client configuration of " + restClientId, ex);
      return Optional.empty();
    }
  }
}
