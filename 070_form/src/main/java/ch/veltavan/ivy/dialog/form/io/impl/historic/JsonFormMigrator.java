/*
 * Migrates a form JSON in place from its stored version to a target version. The constructor reads
 * the current version once through JsonVersioned, and migrateTo asks DialogConverterRegistry for
 * the converters, runs each on the same root and then writes the target version. Because the start
 * version is captured only at construction, a second migrateTo on the same instance starts again
 * from that original version.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.apache.log4j.Logger;

public class JsonFormMigrator {

  private static final Logger LOGGER = Logger.getLogger(JsonFormMigrator.class);

  private final JsonVersioned versioned;
  private final JsonVersion version;

  public JsonFormMigrator(JsonNode form) {
    this(new FormVersionIO(form));
  }

  public JsonFormMigrator(JsonVersioned versioned) {
    this.versioned = versioned;
    this.version = versioned.read();
  }

  public void migrateToLatest() {
    migrateTo(FormVersion.LATEST);
  }

  public void migrateTo(JsonVersion target) {
    List<JsonConverter> converters = DialogConverterRegistry.getConverters(version, target);
    // With nothing to run, the stored version is left as it is and no "$schema" is written.
    if (converters.isEmpty()) {
      return;
    }
    // Converters run one after another in list order, each changing the same tree.
    converters.stream().forEachOrdered(this::run);
    // The version is written only after all converters succeed; if one throws, the form keeps its
    // old "$schema".
    versioned.write(target);
  }

  private void run(JsonConverter converter) {
    // String concatenation prints "null" when the root has no "id" field.
    LOGGER.info("converting form '"+versioned.root().get("id")+"' to version "+converter.version()+" using "+converter.getClass().getSimpleName());
    converter.convert(versioned.root());
  }

}
