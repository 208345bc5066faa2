package ch.veltavan.ivy.rest.client.health.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;
import ch.veltavan.ivy.rest.client.internal.ExternalRestWebService;
import ch.veltavan.ivy.rest.client.internal.RestClientExecutionManager;

import java.util.List;
import java.util.function.Predicate;

/**
 * Checks all REST client connections pool if a pool is full over a time interval of 10 minutes.
 * Rather connections are created and destroyed instead of reusing them and all over the time
 * the maximum number of connections is reached.
 */
public class RestClientsConnectionPoolCheck extends AbstractHealthCheck {

  public RestClientsConnectionPoolCheck() {
    super("REST Client Connection Pool", "Checks if any REST client connection pool is full");
  }

  /**
   * Gathers the messages from every REST client of all non-system applications into one list. An
   * application without REST clients contributes nothing.
   */
  @Override
  public List<HealthMessage> check() {
    var manager = RestClientExecutionManager.instance();

    return IApplicationRepository.instance().all().stream()
        .filter(Predicate.not(IApplication::isSystem))
        .map(manager::getRestWebServiceApplicationContext)
        .flatMap(appContext -> appContext.getRestWebServices().stream())
        .flatMap(restService -> check(restService).stream())
        .toList();
  }

  /**
   * Each client keeps its own check instance, so the builder state of one pool carries over
   * between runs and never mixes with another pool.
   */
  private List<HealthMessage> check(ExternalRestWebService restService) {
    return restService.getPoolFullCheck().check();
  }
}
