/*
 * Jackson-annotated model of the system database configuration, used to generate its schema. Field
 * names are the keys, and the descriptions, examples and defaults appear in the schema. Url,
 * UserName and Password are required; the other fields and the Creation block are optional.
 */
package ch.veltavan.ivy.persistence.internal.db.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Examples;

/**
 * Lists the required keys first; properties that are not listed follow in default order.
 */
@JsonPropertyOrder({
  "Url",
  "UserName",
  "Password"})
public class SystemDbSchema
{

  // The examples show the URL syntax of several JDBC drivers, including three forms for one
  // driver.
  @JsonPropertyDescription("JDBC URL")
  @Examples({
    "jdbc:postgresql://localhost:5432/AxonIvySystemDatabase",
    "jdbc:sqlserver://localhost:1433;databaseName=AxonIvySystemDatabase",
    "jdbc:mariadb://localhost:3306/AxonIvySystemDatabase",
    "jdbc:mysql://localhost:3306/AxonIvySystemDatabase",
    "jdbc:oracle:thin:@//localhost:1521/ServiceName",
    "jdbc:oracle:thin:@localhost:1521:ServiceId",
    "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=1521))"
            + "(CONNECT_DATA=(SERVICE_NAME=ServiceName)(SERVER=DEDICATED)))"
  })
  @JsonProperty(required = true)
  public String Url;

  @JsonPropertyDescription("Name of the technical user to connect to system database on behalf of the engine.")
  @Examples({
    "ivy", "AxonIvy", "workflowengine"
  })
  @JsonProperty(required = true)
  public String UserName;

  @JsonPropertyDescription("Password for the technical user (see UserName).")
  @JsonProperty(required = true)
  public String Password;

  // defaultValue is schema metadata only, so the boxed field stays null when the key is absent.
  @JsonPropertyDescription("Defines how long ivy should wait (in seconds) at startup for the db server to be available")
  @JsonProperty(defaultValue="60")
  public Integer BootTimeout;

  @JsonPropertyDescription("JDBC Driver. If not set, it is auto determined based on the JDBC URL.")
  public String Driver;

  @JsonPropertyDescription("Additional driver specific connection properties.")
  public DriverPropertiesSchema DriverProperties;

  // No declared fields; the annotation lets the schema accept arbitrary driver property keys.
  @AdditionalProperties
  @SuppressWarnings("unused")
  public static class DriverPropertiesSchema
  {
    // additional property
  }

  // Schema default is 50; the boxed field is null when the key is absent.
  @JsonPropertyDescription("Maximum number of connections to the system database.")
  @JsonProperty(defaultValue = "50")
  public Integer MaxConnections;

  public CreationSchema Creation;

  public static class CreationSchema
  {
    /**
     * A primitive boolean reads as false in Java when absent, even though the schema default is
     * true.
     */
    @JsonPropertyDescription("If set to true, the system database will be created on startup, if it does not exist.")
    @JsonProperty(defaultValue = "true")
    public boolean Enabled;

    /**
     * These three settings are described as applying to one database vendor only.
     */
    @JsonPropertyDescription("Tablespace which will be used (only for Oracle).")
    @JsonProperty(defaultValue = "ivy")
    public String Tablespace;

    @JsonPropertyDescription("Username which will be taken to create the system database (only for Oracle).")
    public String UserName;

    @JsonPropertyDescription("Password which will be taken to create the system database (only for Oracle).")
    public String Password;
  }

}
