/*
 * Describes the shape of the databases YAML for schema generation: a map from configuration name
 * to an entry with connection URL, driver, icon, credentials, pool size and driver properties. The
 * capitalised field names match the keys in DatabaseSerializer.Key that the reader and writer use.
 */
package ch.veltavan.ivy.database.io.schema;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

import java.net.URI;
import java.util.Map;

public class DatabasesSchema
{
  /**
   * Keyed by configuration name, which the reader stores as the DatabaseConfig name.
   */
  public Map<String, DatabaseSchema> Databases;

  /**
   * Fixes the order of properties in the generated schema to match the listed key order.
   */
  @JsonPropertyOrder({ "Url", "Driver", "Icon", "UserName", "Password", "MaxConnections", "Properties" })
  static class DatabaseSchema
  {
    @Examples({
      "jdbc:{vendor}://{host}:{port}/{dbName}",
      "jdbc:postgresql://pghost/prod",
      "jdbc:mysql://mysqlhost/erpTstaging",
      "jdbc:sqlserver://microsoft-host;databaseName=stammdaten"
    })
    @JsonPropertyDescription("JDBC Url to use for connections.")
    public URI Url;

    @Examples({
      "com.mysql.cj.jdbc.Driver",
      "org.postgresql.Driver",
      "com.microsoft.sqlserver.jdbc.SQLServerDriver",
      "oracle.jdbc.OracleDriver",
      "org.mariadb.jdbc.Driver",
      "org.hsqldb.jdbc.JDBCDriver",
    })
    @JsonPropertyDescription("JDBC driver Name.")
    public String Driver;

    @Examples({ "res:/webContent/myIcon.png" })
    @JsonPropertyDescription("Reference to a custom image.")
    public URI Icon;

    public String UserName;

    @Password
    @JsonPropertyDescription("Secret password, should be stored encrypted. Encrypted values have a ${decrypt:} prefix")
    public String Password;

    // Integer rather than int, so the key may be absent; the reader skips values that are not
    // numbers.
    public Integer MaxConnections;

    // Written from the DatabaseConfig property list and read back as name/value pairs.
    @JsonPropertyDescription("Driver specific custom properties")
    public Map<String, String> Properties;
  }
}
