/*
 * Reads and writes data class JSON documents. Loading parses the stream into a tree, reads its
 * schema version, migrates the tree in place to the latest version, then fills in default values
 * and maps the tree to a DataClassModel. Writing goes the other way: the model becomes a tree,
 * values matching the defaults are stripped, and the rest is pretty-printed with the caller's line
 * separator. How defaults are handled depends on the persistable flag set through the Builder,
 * which is the only way to create an instance.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization;

import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.DataClassVersionIO;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.JsonDataClassMigrator;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataClassSerializer {

  /**
   * The version is the one the document declared before migration, not the one it was migrated to.
   */
  public static record Result(DataClassModel model, JsonVersion version) {}

  record Json(JsonNode dataClass, JsonVersion version) {}

  /**
   * Shared with JsonDataClassDefaults, which uses it for its tree and model conversions; null
   * properties are left out whenever a model is turned into a tree.
   */
  static final ObjectMapper MAPPER = initMapper();

  private static ObjectMapper initMapper() {
    ObjectMapper objectMapper = new ObjectMapper();
    objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
    objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    return objectMapper;
  }

  private final JsonDataClassDefaults jsonDataClassDefaults;

  private DataClassSerializer(JsonDataClassDefaults jsonDataClassDefaults) {
    this.jsonDataClassDefaults = jsonDataClassDefaults;
  }

  public Result load(InputStream in) {
    try {
      var jsonData = loadJson(in);
      var model = addDefaults(jsonData.dataClass());
      return new Result(model, jsonData.version());
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The stream's root must be a JSON object, because DataClassVersionIO casts it to ObjectNode.
   * The version is read before migration, so the returned Json reports the original version while
   * its node already holds the migrated content.
   */
  Json loadJson(InputStream in) throws IOException {
    JsonNode json = MAPPER.readTree(in);
    var versionIO = new DataClassVersionIO(json);
    var version = versionIO.read();
    new JsonDataClassMigrator(versionIO).migrateToLatest();
    return new Json(json, version);
  }

  DataClassModel addDefaults(JsonNode json) throws IOException {
    return jsonDataClassDefaults.add(json);
  }

  public void write(OutputStream out, DataClassModel model, String lineSeparator) {
    try {
      JsonNode json = removeDefaults(model);
      // Only the object indenter gets the given line separator, so objects break lines with it
      // while arrays keep the printer's default array formatting.
      MAPPER
          .writer(
              new DefaultPrettyPrinter()
                  .withObjectIndenter(new DefaultIndenter().withLinefeed(lineSeparator)))
          .writeValue(out, json);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  JsonNode removeDefaults(DataClassModel model) {
    return jsonDataClassDefaults.remove(model);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private boolean isPersistable = true;

    public Builder isPersistable(boolean isPersistable) {
      this.isPersistable = isPersistable;
      return this;
    }

    public DataClassSerializer build() {
      var jsonDataClassDefaults = JsonDataClassDefaults.builder().isPersistable(isPersistable).build();
      return new DataClassSerializer(jsonDataClassDefaults);
    }
  }
}
