/*
 * Describes the app-level databases.json schema as a Databases map from key to a Database entry
 * holding JDBC URL, driver class, credentials, pool size and driver properties. The annotations
 * supply descriptions, examples and property order for the derived schema. The config-level schema
 * reuses Database by extending it, so changes here show up in both files.
 */
package ch.veltavan.ivy.database.io.schema.impl.app;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

import java.net.URI;
import java.util.Map;

public class AppDatabasesSchema {

  public Map<String, Database> Databases;

  @JsonPropertyOrder({
    "Url",
    "Driver",
    "Icon",
    "UserName",
    "Password",
    "MaxConnections",
    "Properties"
  })
  public static class Database {

    // The first example shows the general URL pattern with placeholders, and the others are
    // concrete vendor instances of it.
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
      "org.hsqldb.jdbc.JDBCDriver"
    })
    @JsonPropertyDescription("JDBC driver Name.")
    public String Driver;

    public String UserName;

    @Password
    @JsonPropertyDescription("Secret password, should be stored encrypted."
        + " Encrypted values have a ${decrypt:} prefix")
    public String Password;

    // Boxed, so an absent value stays null instead of defaulting to zero.
    public Integer MaxConnections;

    @JsonPropertyDescription("Driver specific custom properties")
    public Map<String, String> Properties;
  }

}
