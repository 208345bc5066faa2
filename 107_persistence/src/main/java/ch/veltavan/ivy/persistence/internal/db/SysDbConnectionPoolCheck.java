/*
 * Health check that reports a critical message when every connection of the system database pool
 * is in use. check reads the active count from the supplier and the maximum from the system
 * persistency service, then passes both to a LongMaxMessageBuilder that decides which messages to
 * return. The supplier constructor lets another source provide the active count, while the maximum
 * is always read from the service.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.ivy.engine.cockpit.CockpitLinkFactory;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;
import ch.veltavan.ivy.health.check.spi.history.LongMaxMessageBuilder;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import java.util.List;
import java.util.function.LongSupplier;

public class SysDbConnectionPoolCheck extends AbstractHealthCheck
{
  private final LongSupplier activeConnections;
  /**
   * The message templates use {0} for the connection count and {1} for a number of minutes; the
   * builder also links to the cockpit's system database page.
   */
  private final LongMaxMessageBuilder messageBuilder =
          new LongMaxMessageBuilder(10, HealthSeverity.CRITICAL,
                  "All {0,number,#} connections to the system database are in use",
                  """
                  During the last {1,number,#} minutes all {0,number,#} connections of the system \
                  database connection pool were in use.
                  Try increasing the maximum number of connections to improve performance and avoid \
                  waiting requests.
                  Also, a connection leak could be the problem. Check if there are connections that \
                  are never returned to the pool.
                  """,
                  CockpitLinkFactory.systemSystemDatabase());

  public SysDbConnectionPoolCheck()
  {
    // The default source reads the live pool on each call.
    this(SysDbConnectionPoolCheck::getActiveConnections);
  }

  public SysDbConnectionPoolCheck(LongSupplier activeConnections)
  {
    super("System Database Connection Pool",
            "Checks if the system database connection pool is full");
    this.activeConnections = activeConnections;
  }

  @Override
  public List<HealthMessage> check()
  {
    // Both values are read fresh on every check, active count first.
    return messageBuilder.add(activeConnections.getAsLong(), getMaxConnections());
  }

  private static long getActiveConnections()
  {
    return ISystemDatabasePersistencyService.instance().getConnectionPoolSystem()
            .getActiveConnections();
  }

  /**
   * The service instance is looked up on each call, so a changed pool maximum is picked up.
   */
  private static long getMaxConnections()
  {
    return ISystemDatabasePersistencyService.instance().getConnectionPoolSystem().getMaxConnections();
  }

}
