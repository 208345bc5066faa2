/*
 * Singleton that passes JDBC requests on to every JdbcDriversProvider extension registered with
 * the extension point manager. It lists their drivers and loads a driver by name. It opens a
 * connection by asking every provider and keeping one result. A connection counts as valid only
 * when all providers and the connection itself agree. The provider collection is fetched anew on
 * each call.
 */
package ch.veltavan.db.jdbc.provider;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class JdbcDriverManager
{
  private static final JdbcDriverManager INSTANCE = new JdbcDriverManager();

  private JdbcDriverManager()
  {
    // singleton
  }

  public static JdbcDriverManager instance()
  {
    return INSTANCE;
  }
  
  public List<JdbcDriver> drivers()
  {
    // Drivers from all providers are flattened into one list, and duplicates are dropped according
    // to JdbcDriver equality.
    return providers()
      .stream()
      .flatMap(p -> p.providers().stream())
      .map(p -> p.driver())
      .distinct()
      .toList();
  }

  public Connection open(DatabaseConnectionConfiguration config) throws SQLException
  {
    // toList makes every provider attempt an open before one is chosen, which is why the loop
    // below has to close the surplus connections.
    var results = providers()
      .stream()
      .map(p -> p.open(config))
      .toList();
    // A successful connection wins over any error. Without one, a reported SQLException is thrown,
    // and with neither, a new one naming the URL is thrown.
    var connection = results.stream().map(JdbcDriversProvider.OpenResult::connection).filter(Objects::nonNull).findAny()
            .orElseThrow(() -> results.stream().map(JdbcDriversProvider.OpenResult::error).filter(Objects::nonNull).findAny().orElseGet(
                    () -> new SQLException("No JDBC driver found for " + config.getConnectionUrl())));
    // Connections opened by other providers are not returned and are closed.
    for (var result : results)
    {
      var other = result.connection();
      if (other != null && other != connection)
      {
        try
        {
          other.close();
        }
        catch (SQLException ex)
        {
          // The chosen connection is still usable.
        }
      }
    }
    return connection;
  }

  /**
   * Checks whether or not the connection to the database is still open
   * 
   * @return true if the connection is valid, false otherwise
   */
  public boolean isValid(Connection connection)
  {
    try
    {
      // Providers can veto first; only then is the connection itself checked, waiting at most 5
      // seconds.
      if (validForAllProviders(connection) && connection.isValid(5))
      {
        return true;
      }
    }
    catch (SQLException ex)
    {
      return false;
    }
    return false;
  }

  private boolean validForAllProviders(Connection connection)
  {
    return providers()
            .stream()
            .allMatch(p -> p.isValid(connection));
  }

  public void load(String driverName) throws ClassNotFoundException
  {
    var result = providers()
            .stream()
            .anyMatch(p -> p.load(driverName));
    if (!result)
    {
      throw new ClassNotFoundException("Cannot load jdbc driver "+driverName);
    }
  }

  private static Collection<JdbcDriversProvider> providers()
  {
    return IIvyExtensionPointManager.instance().getExtensions(JdbcDriversProvider.class);
  }
  
 
}
