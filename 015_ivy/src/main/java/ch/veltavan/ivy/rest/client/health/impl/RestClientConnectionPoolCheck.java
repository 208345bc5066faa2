/*
 * Builds health messages for one REST client's connection pool. The constructor prepares a
 * critical-severity message builder whose title, description and cockpit link name the client and
 * its application. check() then feeds that builder the pool's current leased and maximum
 * connection counts, and clients without pool statistics produce no messages.
 */
package ch.veltavan.ivy.rest.client.health.impl;

import ch.veltavan.ivy.engine.cockpit.CockpitLinkFactory;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.health.check.spi.history.LongMaxMessageBuilder;
import ch.veltavan.ivy.rest.client.internal.ExternalRestWebService;
import ch.veltavan.ivy.rest.client.internal.WebTargetFactory;

import java.util.List;

import org.apache.http.pool.PoolStats;

/**
 * Checks if the connection pool of a rest client is full over a time interval of 10 minutes.
 * Rather connections are created and destroyed instead of reusing them and all over the time
 * the maximum number of connections is reached.
 */
public class RestClientConnectionPoolCheck {

  private final ExternalRestWebService restService;
  private final LongMaxMessageBuilder messageBuilder;

  public RestClientConnectionPoolCheck(ExternalRestWebService restService) {
    this.restService = restService;
    // Named placeholders are filled with String.replace, while the MessageFormat-style {0} and {1}
    // are left in place for the message builder. The client and application names are read from
    // the service here, so the service must already hold both.
    var description =
        """
        During the last {1,number,#} minutes all {0,number,#} connections of the REST client {restClient} connection pool of application {app} were in use.
        Try increasing the maximum number of connections by setting the REST client property `{maxConnnections}` to a higher value (default value is 5)
        to improve performance and avoid waiting requests.
        Also, a connection leak could be the problem. Check if there are connections that are never returned to the pool.
        """
        .replace("{restClient}", this.restService.getName())
        .replace("{app}", this.restService.getApp().getName())
        .replace("{maxConnnections}", "jersey.client.pool.maxConnections");

    messageBuilder = new LongMaxMessageBuilder(10, HealthSeverity.CRITICAL,
        "All {0,number,#} connections of the REST client " + restService.getName() + " of application "
            + restService.getApp().getName() + " are in use",
        description,
        CockpitLinkFactory.restClient(restService.getApp().getName(), restService.getName()));
  }

  List<HealthMessage> check() {
    PoolStats poolStats = this.restService.getPoolStats();
    // Compared by reference with the shared sentinel, not with equals; such a pool yields an empty
    // list.
    if (poolStats == WebTargetFactory.NO_STATISTICS) {
      return List.of();
    }
    return messageBuilder.add(poolStats.getLeased(), poolStats.getMax());
  }
}
