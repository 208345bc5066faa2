/*
 * Creates the target database when the server is reachable but the database is absent. A server
 * helper is built from the service's current connection configuration and turns the creation
 * parameters into a test configuration, which the connection tester then probes. Only the state
 * "connected but database missing" triggers creation. The configuration returned by creation
 * replaces the service's connection configuration, so later steps reach the new database. SQL
 * errors are wrapped in a JobException.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;
import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;

import java.sql.SQLException;
import java.util.Map;

public class JobCreateDatabaseIfMissing extends AbstractJobAction
{
  private final DatabasePersistencyService database;
  private final Map<DatabaseCreationParameter, String> databaseCreationParameters;

  public JobCreateDatabaseIfMissing(DatabasePersistencyService database, Map<DatabaseCreationParameter, String> databaseCreationParameters)
  {
    super("Create database if missing");
    this.database = database;
    this.databaseCreationParameters = databaseCreationParameters;
  }

  @Override
  public void execute(JobContext context) throws JobException
  {
    try
    {
      DatabaseConnectionConfiguration databaseToCreateConfig = getDatabaseServer().getTestConnectionConfigurationFor(databaseCreationParameters);

      // Other outcomes, such as a failed connection or a database without tables, leave everything
      // unchanged.
      if (isDatabaseMissing(databaseToCreateConfig))
      {
        createDatabase();
      }

    }
    catch (SQLException ex)
    {
      throw new JobException("Could not create database", ex);
    }
  }

  private boolean isDatabaseMissing(DatabaseConnectionConfiguration databaseToCreateConfig)
  {
    ConnectionTestResult testResponse = ConnectionTester.testConnection(databaseToCreateConfig);
    return testResponse.isConnectedButDatabaseMissing();
  }

  private void createDatabase() throws SQLException
  {
    DatabaseConnectionConfiguration dbConnectionConfig = getDatabaseServer().createDatabase(databaseCreationParameters);
    database.setDatabaseConnectionConfiguration(dbConnectionConfig);
  }

  private DatabaseServer getDatabaseServer()
  {
    return DatabaseServer.createInstance(database.getDatabaseConnectionConfiguration());
  }

}
