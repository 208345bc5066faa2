/*
 * Describes the config-level databases.json schema as a Databases map from database key to an
 * entry. Each entry extends the app-level Database entry with a display Name and an Icon
 * reference.
 */
package ch.veltavan.ivy.database.io.schema.impl;

import ch.veltavan.ivy.database.io.schema.impl.app.AppDatabasesSchema;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

import java.net.URI;
import java.util.Map;

public class DatabasesSchema {

  public Map<String, DatabaseSchema> Databases;

  /**
   * Uses the parent's property order with Name inserted after Driver, so config-level entries list
   * their properties in this sequence.
   */
  @JsonPropertyOrder({
    "Url",
    "Driver",
    "Name",
    "Icon",
    "UserName",
    "Password",
    "MaxConnections",
    "Properties"
  })
  static class DatabaseSchema extends AppDatabasesSchema.Database {
    public String Name;

    @Examples("res:/webContent/myIcon.png")
    @JsonPropertyDescription("Reference to a custom image.")
    public URI Icon;
  }

}
