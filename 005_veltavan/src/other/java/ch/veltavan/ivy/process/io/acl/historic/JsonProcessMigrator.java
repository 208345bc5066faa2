/*
 * Supplies the process-specific parts of a JsonResourceMigratorImpl: ProcessVersionIO to read and
 * write versions, the latest process version, and the converter list from JsonConverterFactory.
 */
package ch.veltavan.ivy.process.io.acl.historic;

import ch.veltavan.ivy.json.history.JsonConversion;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.history.JsonResourceMigratorImpl;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.process.schema.ProcessVersion;

import java.util.List;
import java.util.Optional;

import tools.jackson.databind.JsonNode;

public class JsonProcessMigrator implements JsonConversion {

  /**
   * Has no fields, so one instance is shared by every migrator created through of.
   */
  private static final JsonConversion HELPER = new JsonProcessMigrator();

  public static JsonResourceMigrator of(JsonNode process) {
    return new JsonResourceMigratorImpl(process, HELPER);
  }

  public static JsonResourceMigrator named(JsonNode process, String processName) {
    // An anonymous subclass overrides logName so the migrator reports the given name instead of
    // the process id.
    return new JsonResourceMigratorImpl(process, new JsonProcessMigrator() {
      @Override
      public String logName(JsonNode instance) {
        return processName;
      }
    });
  }

  @Override
  public JsonVersioned versioned(JsonNode process) {
    return new ProcessVersionIO(process);
  }

  @Override
  public String logName(JsonNode process) {
    // Uses the node's id field as text, or an empty string when the process has no id.
    return Optional.ofNullable(process.get("id")).map(JsonNode::asString).orElse("");
  }

  @Override
  public JsonVersion latest() {
    return ProcessVersion.LATEST;
  }

  @Override
  public List<JsonConverter> converters(JsonVersion current, JsonVersion target) {
    return JsonConverterFactory.getConverters(current, target);
  }
}
