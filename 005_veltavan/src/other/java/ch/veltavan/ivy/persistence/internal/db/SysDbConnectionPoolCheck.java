/*
 * Health check that reports when every connection in the system database pool is in use. Each
 * check() passes the current active count and the configured maximum to a LongMaxMessageBuilder
 * with CRITICAL severity, which produces the messages. The default constructor reads the active
 * count from the system persistency service. The other constructor accepts any supplier for that
 * count.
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

@SuppressWarnings("hiding")
public class SysDbConnectionPoolCheck extends AbstractHealthCheck {

  /**
   * Source of the active-connection count; it is asked once per check().
   */
  private final LongSupplier activeConnections;

  @SuppressWarnings("rawtypes")
  private final LongMaxMessageBuilder messageBuilder = new LongMaxMessageBuilder(
      10,
      HealthSeverity.CRITICAL,
      "All {0,number,#} connections to the system database are in use",
      """
      During the last {1,number,#} minutes all {0,number,#} connections of the system database connection pool were in use.
      Try increasing the maximum number of connections to improve performance and avoid waiting requests.
      Also, a connection leak could be the problem. Check if there are connections that are never returned to the pool.
      """,
      CockpitLinkFactory.systemSystemDatabase());

  public SysDbConnectionPoolCheck() {
    // Binds the static lookup that queries the system persistency service on every call.
    this(SysDbConnectionPoolCheck::getActiveConnections);
  }

  public SysDbConnectionPoolCheck(LongSupplier activeConnections) {
    super("System Database Connection Pool", "Checks if the system database connection pool is full");
    this.activeConnections = activeConnections;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<HealthMessage> check() {
    // The maximum is also read fresh on each check, so a changed pool limit applies from the next
    // check on.
    return messageBuilder.add(activeConnections.getAsLong(), getMaxConnections());
  }

  private static long getActiveConnections() {
    // Goes through the service singleton on every call instead of caching the pool.
    return ISystemDatabasePersistencyService.instance().getConnectionPoolSystem().getActiveConnections();
  }

  private static long getMaxConnections() {
    return ISystemDatabasePersistencyService.instance().getConnectionPoolSystem().getMaxConnections();
  }
}
