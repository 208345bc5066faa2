/*
 * Contract for a source of JDBC drivers that exposes a list of driver providers. Its default
 * methods load a driver or open a connection by trying only those providers whose driver supports
 * the requested driver name.
 */
package ch.veltavan.db.jdbc.provider;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

/**
 * Manages {@link JdbcDriverProvider}s that represent drivers used to open JDBC connections to a specific 
 * database.
 */
public interface JdbcDriversProvider
{
  /**
   * Carries either a connection or the SQLException that prevented it. EMPTY, with both fields
   * null, means no supporting driver loaded and returned a result.
   */
  record OpenResult(Connection connection, SQLException error) {

    public static final OpenResult EMPTY = new OpenResult(null, null);

    public OpenResult(Connection connection)
    {
      this(connection, null);
    }

    public OpenResult(SQLException error)
    {
      this(null, error);
    }
  }

  List<JdbcDriverProvider> providers();

  default void start() {}

  default void stop() {}

  default boolean load(String driverName)
  {
    return providers()
      .stream()
      .filter(p -> p.driver().supportsDriverName(driverName))
      .anyMatch(p -> p.load());
  }

  default OpenResult open(DatabaseConnectionConfiguration config)
  {
    return providers()
            .stream()
            .filter(p -> p.driver().supportsDriverName(config.getDriverName()))
            .filter(p -> p.load())
            .map(p -> p.open(config))
            .filter(Objects::nonNull)
            .findAny()
            .orElseGet(() -> OpenResult.EMPTY);
  }

  default boolean isValid(Connection connection)
  {
    // Accepting by default means a provider never vetoes JdbcDriverManager.isValid unless it
    // overrides this method.
    return true;
  }
}
