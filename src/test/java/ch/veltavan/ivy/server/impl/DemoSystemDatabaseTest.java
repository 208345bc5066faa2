/*
 * Builds the in-memory system database the way the demo start does, then opens a plain JDBC
 * connection with the same configuration and checks that the version stored in the database equals
 * DATABASE_VERSION of the persistency service.
 */
package ch.veltavan.ivy.server.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.db.jdbc.SystemDatabaseVersionReader;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;


class DemoSystemDatabaseTest
{
  @Test
  void createsTheSystemDatabaseInMemoryAsTheDemoStartDoes() throws Exception
  {
    DatabaseConnectionConfiguration config = SystemDatabaseConfig.createInMemoryDbConnectionConfig();
    ServerLauncherHelper.createMemorySystemDatabaseForDemoMode(config, Logger.getLogger(DemoSystemDatabaseTest.class));

    // The connection uses the same URL, user and password as config, so it reaches the database
    // the helper just created; try-with-resources closes it after the check.
    try (Connection connection = DriverManager.getConnection(config.getConnectionUrl(), config.getUserName(), config.getPassword()))
    {
      assertEquals(DatabasePersistencyService.DATABASE_VERSION, new SystemDatabaseVersionReader(connection).get());
    }
  }
}
