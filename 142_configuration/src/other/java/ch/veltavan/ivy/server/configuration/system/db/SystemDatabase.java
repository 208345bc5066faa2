/*
 * Holds one process-wide SystemDatabase created by initialize, which registers an
 * AdministratorManager with a new connection tester and starts the tester's thread immediately.
 * Each initialize call builds a new instance with its own tester thread. getSystemDatabase checks
 * for a missing initialize only when assertions are enabled; otherwise it returns null.
 */
package ch.veltavan.ivy.server.configuration.system.db;

import ch.veltavan.ivy.server.configuration.Configuration;

public class SystemDatabase
{
  private static SystemDatabase systemDatabase;
  private SystemDatabaseConnectionTester connectionTester;
  private AdministratorManager administratorManager;

  private SystemDatabase(Configuration configuration)
  {
    this.connectionTester = new SystemDatabaseConnectionTester(configuration);
    this.administratorManager = new AdministratorManager(configuration);
    this.connectionTester.addConnectionListener(this.administratorManager);
    this.connectionTester.start();
  }

  public SystemDatabaseConnectionTester getConnectionTester()
  {
    return this.connectionTester;
  }

  public static void initialize(Configuration configuration)
  {
    systemDatabase = new SystemDatabase(configuration);
  }

  public static SystemDatabase getSystemDatabase() {
    assert (systemDatabase != null) : "Atrribute systemDatabase must not be null";
    return systemDatabase;
  }

  public AdministratorManager getAdministratorManager()
  {
    return this.administratorManager;
  }
}
