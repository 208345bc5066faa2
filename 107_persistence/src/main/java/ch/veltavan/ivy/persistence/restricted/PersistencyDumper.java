/*
 * Writes a System Database section with the database product and its version, the version, the
 * user, the password, the JDBC driver and the connection URL, using the AbstractDumper helpers.
 */
package ch.veltavan.ivy.persistence.restricted;

import ch.veltavan.ivy.error.restricted.AbstractDumper;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import java.io.PrintWriter;

public class PersistencyDumper extends AbstractDumper
{

  private final DatabasePersistencyService ps;

  public PersistencyDumper(ISystemDatabasePersistencyService ps)
  {
    super("System Database");
    // The cast throws ClassCastException when the service passed in is not a
    // DatabasePersistencyService.
    this.ps = (DatabasePersistencyService) ps;
  }

  @Override
  public void dump(PrintWriter pw)
  {
    dumpValue(pw, "Database Product", ps.getDatabaseProductName());
    dumpValue(pw, "Database Product Version", ps.getDatabaseProductVersion());
    dumpValue(pw, "Version", ps.getVersion());
    dumpValue(pw, "User", ps.getDatabaseConnectionConfiguration().getUserName());
    // Unlike the other values, the password is written through dumpPasswordValue rather than
    // dumpValue.
    dumpPasswordValue(pw, "Password", ps.getDatabaseConnectionConfiguration().getPassword());
    dumpValue(pw, "JDBC Driver", ps.getDatabaseConnectionConfiguration().getDriverName());
    dumpValue(pw, "Connection Url", ps.getDatabaseConnectionConfiguration().getConnectionUrl());
  }

}
