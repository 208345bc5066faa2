/*
 * Raises a critical health message when one external database's connection pool is fully in use.
 * The constructor builds the title and detail texts once, with the database and application names
 * written in, and hands them to a LongMaxMessageBuilder with the first argument 10 and a cockpit
 * link to that database. Each check call passes the current active and maximum connection counts
 * to that builder, and whatever list it returns is the result.
 */
package ch.veltavan.ivy.db.health.impl;

import ch.veltavan.ivy.db.internal.ExternalDatabase;
import ch.veltavan.ivy.engine.cockpit.CockpitLinkFactory;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.health.check.spi.history.LongMaxMessageBuilder;

import java.util.List;

public class DatabaseConnectionPoolCheck {

  private final ExternalDatabase database;
  private final LongMaxMessageBuilder messageBuilder;

  public DatabaseConnectionPoolCheck(ExternalDatabase database) {
    this.database = database;
    // Only {extDb} and {app} are replaced here; {0} and {1} stay as MessageFormat placeholders for
    // the builder to fill, so the names are fixed at construction.
    var messageDetails =
    """
    During the last {1,number,#} minutes all {0,number,#} connections of the external database {extDb} connection pool of application {app} were in use.
    Try increasing the maximum number of connections to improve performance and avoid waiting requests.
    Also, a connection leak could be the problem. Check if there are connections that are never returned to the pool.
    """
    .replace("{extDb}", database.getName())
    .replace("{app}", database.getApp().getName())
    ;

    this.messageBuilder = new LongMaxMessageBuilder(10,
            HealthSeverity.CRITICAL,
            "All {0,number,#} connections to the external database " + database.getName() + " of application " + database.getApp().getName() + " are in use",
            messageDetails,
            CockpitLinkFactory.externalDatabase(database.getApp().getName(), database.getName()));
  }

  List<HealthMessage> check() {
    // getMaxConnections returns a boxed number that is unboxed with intValue, so a null maximum
    // throws NullPointerException here.
    return this.messageBuilder.add(this.database.getActiveConnections(), this.database.getMaxConnections().intValue());
  }
}
