package ch.veltavan.ivy.ssl.restricted.tester;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.JdbcDriver;

import java.net.URI;
import java.util.Map;

public class HostPortResolver
{
  private final String url;

  public record Result(String host, int port) {}

  public HostPortResolver(String url)
  {
    if (url == null || url.isBlank())
    {
      throw new IllegalArgumentException("url must not be empty");
    }
    this.url = url;
  }

  public Result get()
  {
    URI uri = toUri();
    String host = uri.getHost();
    int port = parsePort(uri);
    return new Result(host, port);
  }

  private static String toJdbcUrl(String targetUri)
  {
    JdbcDriver jdbcDriver = JdbcDriver.forConnectionUrl(targetUri)
            .orElseThrow(() -> new RuntimeException("Could not detect jdbc driver for " + targetUri));
    var dbConnectionConfig = new DatabaseConnectionConfiguration(targetUri, jdbcDriver.getDriverName());
    ConnectionConfigurator connectionConfigurator = jdbcDriver.getConnectionConfigurator();
    Map<ConnectionProperty, String> properties = connectionConfigurator
            .getDatabaseConnectionProperties(dbConnectionConfig);
    var host = properties.get(ConnectionProperty.HOST);
    var port = properties.get(ConnectionProperty.PORT);
    if (port == null || port.isBlank())
    {
      port = connectionConfigurator.getDefaultValue(ConnectionProperty.PORT);
    }
    return "jdbc://" + host + ":" + port;
  }

  private URI toUri()
  {
    if (isJdbc())
    {
      return URI.create(toJdbcUrl(url));
    }
    return URI.create(url);
  }

  private int parsePort(URI uri)
  {
    var port = uri.getPort();
    if (isJdbc())
    {
      // No 443 fallback here; if neither the URL nor the driver default yields a port, getPort
      // gives -1, which is returned as is.
      return port;
    }
    // no explicit port given: fall back to the default TLS port
    return port < 1 ? 443 : port;
  }

  private boolean isJdbc()
  {
    // Case-sensitive prefix test, so "JDBC:..." is treated as an ordinary URI.
    return url.startsWith("jdbc");
  }
}
