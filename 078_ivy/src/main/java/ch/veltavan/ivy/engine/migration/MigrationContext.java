/*
 * Bundles what a MigrationTask receives in run: the engines, the log, the client and the system
 * database, plus helpers that read security systems, applications and environments from the system
 * database. Each query helper opens a statement, logs its SQL, reads rows ordered by id into small
 * records and wraps SQLException in a RuntimeException. configWriter() builds a new ConfigWriter
 * on every call, so cached app configurations are not shared between calls.
 */
package ch.veltavan.ivy.engine.migration;

import ch.veltavan.db.sql.ISqlQuoter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public record MigrationContext(MigrationEngines engines, MigrationLog log, MigrationClient client, MigrationContext.SystemDatabase db)
{
  /**
   * Wraps the JDBC connection and the product-specific quoter; statements created here are closed
   * by the caller.
   */
  public static record SystemDatabase(Connection connection, ISqlQuoter quoter)
  {
    public Statement createStatement() throws SQLException
    {
      return connection.createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
      return connection.prepareStatement(sql);
    }

    /**
     * @param identifier
     * @return never null
     */
    public String quoteIdentifier(String identifier)
    {
      // The quoter appends into the builder, so the result is just the quoted identifier.
      var sb = new StringBuilder();
      quoter.quoteIdentifier(identifier, sb);
      return sb.toString();
    }
  }

  /**
   * Within this file System names this record, so java.lang.System would need its full name.
   */
  public static record System(long id, String name)
  {
  }

  public static record Apps(List<App> apps)
  {
    public List<App> all()
    {
      return this.apps;
    }

    /**
     * Returns null when no application has this id.
     */
    public String nameOf(long id)
    {
      return this.apps.stream()
              .filter(app -> app.id == id)
              .findAny()
              .map(app -> app.name)
              .orElse(null);
    }

    /**
     * Matches names ignoring case, so "CRM" finds "crm"; returns -1 when no application matches.
     */
    public long idOf(String appName)
    {
      return this.apps.stream()
              .filter(app -> app.name.equalsIgnoreCase(appName))
              .findAny()
              .map(app -> app.id)
              .orElse(-1L);
    }
  }

  public static record App(long id, String name)
  {
  }

  public static record Envs(List<Env> envs)
  {
    /**
     * Returns null when no environment has this id.
     */
    public String nameOf(long id)
    {
      return this.envs.stream()
              .filter(env -> env.id == id)
              .findAny()
              .map(env -> env.name)
              .orElse(null);
    }

    /**
     * Returns an unmodifiable list, empty when the app has no environments.
     */
    public List<Env> allOfApp(long appId)
    {
      return this.envs.stream()
              .filter(env -> env.appId == appId)
              .toList();
    }
  }

  public static record Env(long id, long appId, String name)
  {
  }

  /**
   * The log is bound to the same client, so log messages reach it as progress events.
   */
  public static MigrationContext of(MigrationEngines engines, MigrationClient client, SystemDatabase db)
  {
    var log = new MigrationLog(client);
    return new MigrationContext(engines, log, client, db);
  }

  public ConfigWriter configWriter()
  {
    return ConfigWriter.create(log, engines);
  }

  @SneakyThrows
  public List<System> systems()
  {
    var systems = new ArrayList<System>();
    // try-with-resources closes the statement and result set even when reading a row fails.
    try (var stmt = db().createStatement())
    {
      var query = "SELECT SecuritySystemId, Name FROM IWA_SecuritySystem ORDER BY SecuritySystemId";
      log().info(query);
      try (var resultSet = stmt.executeQuery(query))
      {
        while (resultSet.next())
        {
          var id = resultSet.getLong("SecuritySystemId");
          var name = resultSet.getString("Name");
          var system = new System(id, name);
          // Rows named "system" in any case are read but left out of the result.
          if (!"system".equalsIgnoreCase(name))
          {
            systems.add(system);
          }
        }
      }
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }

    log().info("Found " + systems.size() + " security systems in IWA_SecuritySystem (system filtered): "+systems);
    return systems;
  }

  @SneakyThrows
  public Envs envs()
  {
    var envs = new ArrayList<Env>();
    try (var stmt = db().createStatement())
    {
      var query = "SELECT EnvironmentId, ApplicationId, Name FROM IWA_Environment ORDER BY EnvironmentId";
      log().info(query);
      try (var resultSet = stmt.executeQuery(query))
      {
        while (resultSet.next())
        {
          var id = resultSet.getLong("EnvironmentId");
          var appId = resultSet.getLong("ApplicationId");
          var name = resultSet.getString("Name");
          // Environments are not filtered, unlike systems and applications.
          envs.add(new Env(id, appId, name));
        }
      }
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }

    log().info("Found " + envs.size() + " environments in IWA_Environment: " + envs);
    return new Envs(envs);
  }

  @SneakyThrows
  public Apps apps()
  {
    var apps = new ArrayList<App>();
    try (var stmt = db().createStatement())
    {
      var query = "SELECT ApplicationId, Name FROM IWA_Application ORDER BY ApplicationId";
      log().info(query);
      try (var resultSet = stmt.executeQuery(query))
      {
        while (resultSet.next())
        {
          var id = resultSet.getLong("ApplicationId");
          var name = resultSet.getString("Name");
          var app = new App(id, name);
          // Because the system application is filtered out, idOf("system") on the result returns
          // -1.
          if (!"system".equalsIgnoreCase(name))
          {
            apps.add(app);
          }
        }
      }
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }

    log().info("Found " + apps.size() + " applications in IWA_Application (system application filtered): "+apps);
    return new Apps(apps);
  }
}
