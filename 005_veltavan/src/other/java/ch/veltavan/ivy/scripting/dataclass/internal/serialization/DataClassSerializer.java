/*
 * Reads and writes data class JSON through one shared Jackson mapper. Loading parses the raw tree,
 * migrates it in place to the latest format, then fills in defaults and binds it to a
 * DataClassModel. Writing goes the other way: defaults are stripped from the model's tree and the
 * rest is pretty-printed with a caller-chosen line separator. The raw read and write methods are
 * also used by the file-level IO that migrates files without building a model.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization;

import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.JsonDataClassMigrator;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.InputStream;
import java.io.OutputStream;

import tools.jackson.core.JacksonException;
import tools.jackson.core.util.DefaultIndenter;
import tools.jackson.core.util.DefaultPrettyPrinter;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.SerializationFeature;
import tools.jackson.databind.json.JsonMapper;

public class DataClassSerializer
{
  /**
   * Pairs the loaded model with the version the migrator reports after migration.
   */
  public static record Result(DataClassModel model, JsonVersion version) {}

  /**
   * JSON representation of a data class together with its version.
   */
  static record Json(JsonNode dataClass, JsonVersion version) {}

  static final ObjectMapper MAPPER = initMapper();

  private static ObjectMapper initMapper()
  {
    // Indented output with NON_NULL for both values and content, so null properties and null map
    // entries are left out of written JSON.
    return JsonMapper.builderWithJackson2Defaults()
            .enable(SerializationFeature.INDENT_OUTPUT)
            .changeDefaultPropertyInclusion(value -> JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
            .build();
  }

  public static Result load(InputStream in)
  {
    Json jsonData = loadJson(in);
    DataClassModel model = addDefaults(jsonData.dataClass());
    return new Result(model, jsonData.version());
  }

  static Json loadJson(InputStream in)
  {
    var json = loadJsonUnmigrated(in);
    // The migrator wraps the same node that was parsed, so migrateToLatest changes json in place
    // and the returned Json holds the migrated tree.
    JsonResourceMigrator migrator = JsonDataClassMigrator.of(json);
    migrator.migrateToLatest();
    return new Json(json, migrator.readVersion());
  }

  public static JsonNode loadJsonUnmigrated(InputStream in)
  {
    return MAPPER.readTree(in);
  }

  static DataClassModel addDefaults(JsonNode json)
  {
    return JsonDataClassDefaults.add(json);
  }

  public static void write(OutputStream out, DataClassModel model, String lineSeparator)
  {
    // Defaults are removed before writing, so only values that differ from a fresh model reach the
    // file.
    JsonNode json = removeDefaults(model);
    writeJsonRaw(out, json, lineSeparator);
  }

  public static void writeJsonRaw(OutputStream out, JsonNode data, String lineSeparator)
  {
    try
    {
      MAPPER.writer()
              .with(new DefaultPrettyPrinter().withObjectIndenter(new DefaultIndenter().withLinefeed(lineSeparator)))
              .writeValue(out, data);
    }
    catch (JacksonException ex)
    {
      // Jackson failures are rethrown unchecked so callers need no exception handling.
      throw new RuntimeException(ex);
    }
  }

  static JsonNode removeDefaults(DataClassModel model)
  {
    return JsonDataClassDefaults.remove(model);
  }

}
