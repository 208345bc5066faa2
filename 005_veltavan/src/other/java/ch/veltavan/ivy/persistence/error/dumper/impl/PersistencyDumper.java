/*
 * Writes the system database's product name and version, the service version, user, password, JDBC
 * driver and connection URL into a dump context under the name "System Database".
 */
package ch.veltavan.ivy.persistence.error.dumper.impl;

import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

public class PersistencyDumper implements Dumper {

  @Override
  public String name() {
    return "System Database";
  }

  @Override
  public void dump(DumperContext ctx) {
    // Requires the system service instance to be a DatabasePersistencyService, otherwise the cast
    // throws ClassCastException.
    DatabasePersistencyService ps =
        (DatabasePersistencyService) ISystemDatabasePersistencyService.instance();
    ctx.value("Database Product", ps.getDatabaseProductName());
    ctx.value("Database Product Version", ps.getDatabaseProductVersion());
    ctx.value("Version", ps.getVersion());
    ctx.value("User", ps.getDatabaseConnectionConfiguration().getUserName());
    // The password goes through ctx.password rather than ctx.value, so the context decides how it
    // is rendered.
    ctx.password("Password", ps.getDatabaseConnectionConfiguration().getPassword());
    ctx.value("JDBC Driver", ps.getDatabaseConnectionConfiguration().getDriverName());
    ctx.value("Connection Url", ps.getDatabaseConnectionConfiguration().getConnectionUrl());
  }
}
