/*
 * Brings a data class JSON tree up to a target schema version. It runs the converters the registry
 * selects, in order and in place on the tree, then records the target in "$schema".
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonDataClassMigrator {

  private static final Logger LOGGER = LoggerFactory.getLogger(JsonDataClassMigrator.class);

  private final JsonVersioned versioned;
  /**
   * Read once at construction, so every later migrateTo call starts from this version.
   */
  private final JsonVersion version;

  public JsonDataClassMigrator(JsonNode dataClass) {
    this(new DataClassVersionIO(dataClass));
  }

  public JsonDataClassMigrator(JsonVersioned versioned) {
    this.versioned = versioned;
    this.version = versioned.read();
  }

  public void migrateToLatest() {
    migrateTo(DataClassVersion.LATEST);
  }

  public void migrateTo(JsonVersion target) {
    List<JsonConverter> converters = DataConverterRegistry.getConverters(version, target);
    // With no converters, the "$schema" member is left as it was.
    if (converters.isEmpty()) {
      return;
    }
    converters.stream().forEachOrdered(this::run);
    versioned.write(target);
  }

  private void run(JsonConverter converter) {
    LOGGER.info("converting DataClass '" + versioned.root().get("simpleName") + "' to version " + converter.version() + " using " + converter.getClass().getSimpleName());
    converter.convert(versioned.root());
  }

}
