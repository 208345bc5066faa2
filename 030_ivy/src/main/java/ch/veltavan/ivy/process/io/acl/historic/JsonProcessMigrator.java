package ch.veltavan.ivy.process.io.acl.historic;

import ch.veltavan.ivy.json.history.JsonConversion;
import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.history.JsonResourceMigratorImpl;
import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.process.schema.ProcessVersion;
import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Upgrades a process JSON in place by running each pending converter in turn.
 */
public class JsonProcessMigrator
{
  private static final Logger LOGGER = Logger.getLogger(JsonProcessMigrator.class);
  private final JsonNode process;
  private final JsonVersion version;
  private String name;

  public JsonProcessMigrator(JsonNode process)
  {
    this.process = process;
    this.version = readVersion(process);
  }

  /**
   * A null process or a missing "format" field counts as LATEST, so no converter is picked. A
   * process written in the schema's format names its version in "$schema".
   */
  private static JsonVersion readVersion(JsonNode process)
  {
    return Optional.ofNullable(process)
            .map(root -> root.get("format"))
            .map(JsonNode::asText)
            .or(() -> Optional.ofNullable(process).map(root -> root.get("$schema")).map(JsonNode::asText)
                    .flatMap(JsonSchemaRef::parse).map(Object::toString))
            .map(JsonVersion::new)
            .orElse(JsonVersion.LATEST);
  }

  /**
   * A migrator through the versioned converters of {@link JsonConverterFactory}; log lines name the
   * process by the given name (for example a file name).
   */
  public static JsonResourceMigrator named(JsonNode process, String processName)
  {
    return new JsonResourceMigratorImpl(process, new JsonConversion()
      {
        @Override
        public JsonVersioned versioned(JsonNode json)
        {
          return new ProcessVersionIO(json);
        }

        @Override
        public String logName(JsonNode json)
        {
          return processName;
        }

        @Override
        public ch.veltavan.ivy.json.history.JsonVersion latest()
        {
          return ProcessVersion.LATEST;
        }

        @Override
        public List<ch.veltavan.ivy.json.history.JsonConverter> converters(ch.veltavan.ivy.json.history.JsonVersion from,
                ch.veltavan.ivy.json.history.JsonVersion to)
        {
          return JsonConverterFactory.getConverters(from, to);
        }
      });
  }

  public JsonProcessMigrator setName(String processName)
  {
    this.name = processName;
    return this;
  }

  public ch.veltavan.ivy.json.history.JsonVersion getParsedVersion()
  {
    return new ch.veltavan.ivy.json.history.JsonVersion(this.version.toString());
  }

  public void migrateToLatest()
  {
    migrateTo(JsonVersion.LATEST);
    // then the versioned converters of the process schema (pre-schema "format" or "$schema") up to ProcessVersion.LATEST
    named(process, name).migrateToLatest();
  }

  public void migrateTo(JsonVersion target)
  {
    // Takes converters newer than the parsed version and not newer than target, in ascending
    // version order.
    List<JsonConverter> available = JsonConverterFactory.getConverters(version);
    List<JsonConverter> converters = available.stream()
            .filter(conv -> conv.version().compareTo(target) <= 0)
            .collect(Collectors.toList());

    // Nothing to convert leaves the JSON, including "format", untouched.
    if (converters.isEmpty())
    {
      return; // no more migrations possible. simply assume process and continue
    }
    converters.stream().forEachOrdered(this::run);
    NodeWriter.appendOrCreate(process).setText("format", converters.get(converters.size() - 1).version().toString());
  }

  private void run(JsonConverter converter)
  {
    // name stays null unless setName was called, and then the log shows "null".
    LOGGER.info("converting process '" + name + "' to version " + converter.version() + " using "
            + converter.getClass().getSimpleName());
    converter.convert(process);
  }

}
