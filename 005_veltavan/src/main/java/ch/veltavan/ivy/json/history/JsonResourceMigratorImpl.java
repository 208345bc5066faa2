/*
 * Migrates one JSON tree between schema versions. The constructor asks the JsonConversion for a
 * versioned view and reads the version once. migrateTo then fetches the converters from that
 * version to the target and runs them in list order on the shared root node. Only after that does
 * it write the target version into the resource.
 */
package ch.veltavan.ivy.json.history;

import java.util.List;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.databind.JsonNode;

public final class JsonResourceMigratorImpl implements JsonResourceMigrator {
  private static final Logger LOGGER = Logger.getLogger(JsonResourceMigratorImpl.class);

  private final JsonVersioned versioned;
  private final JsonVersion version;
  private final JsonConversion conversion;

  /**
   * Creates a migrator facade: Read information from a versioned JSON file to migrate.
   *
   * @param json to update
   * @param helper provides migration functionality
   */
  public JsonResourceMigratorImpl(JsonNode json, JsonConversion helper) {
    this.conversion = helper;
    this.versioned = helper.versioned(json);
    // The version is read only here, so readVersion and later migrateTo calls keep this value even
    // after a migration has written a new one.
    this.version = versioned.read();
  }

  @Override
  public JsonVersion readVersion() {
    return this.version;
  }

  @Override
  public boolean migrateToLatest() {
    return migrateTo(conversion.latest());
  }

  @Override
  public boolean migrateTo(JsonVersion target) {

    if (conversion.latest().equals(this.version)) {
      return false;
    }

    List<JsonConverter> converters = conversion.converters(this.version, target);
    if (converters.isEmpty()) {
      return false;
    }
    converters.stream().forEachOrdered(this::run);

    // This line is reached only after every converter has returned, so a converter that throws
    // leaves the version in the resource unchanged.
    versioned.write(target);
    return true;
  }

  private void run(JsonConverter converter) {
    LOGGER.info("converting '" + conversion.logName(versioned.root())
            + "' to version " + converter.version()
            + " using " + converter.name());
    converter.convert(versioned.root());
  }
}
