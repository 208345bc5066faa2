package ch.veltavan.ivy.dialog.form.io;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.io.impl.FormMapperFactory;
import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormMigrator;
import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;

public class DialogFormIO {

  public static final String JSON_EXT = ".f.json";

  public record Result(Form form, JsonVersion version) {}
  public record Json(JsonNode form, JsonVersion version) {}

  /**
   * One shared mapper. JsonDefaults also builds its default trees with it, so defaults and written
   * json share the same serialization rules.
   */
  static final ObjectMapper MAPPER = FormMapperFactory.createmMapper();

  public static Result read(String rawJson) throws IOException {
    // getBytes() encodes as UTF-8 so the json parser reads it correctly.
    try (var is = new ByteArrayInputStream(rawJson.getBytes(StandardCharsets.UTF_8))) {
      return read(is);
    }
  }

  /**
   * The json is migrated before it is mapped, so Form is always read from the latest json layout.
   */
  public static Result read(InputStream is) {
    var formJson = readJson(is);
    var rawJson = formJson.form();
    var form = readJson(rawJson);
    return new Result(form, formJson.version());
  }

  public static Form readJson(JsonNode json) {
    return MAPPER.readerFor(Form.class)
            .readValue(json);
  }

  public static Json readJson(InputStream is) {
    var jsonForm = readJsonUnmigrated(is);
    // The migrator gets the same node that is returned in Json, together with the version it
    // reports after migrateToLatest.
    JsonResourceMigrator migrator = JsonFormMigrator.of(jsonForm);
    migrator.migrateToLatest();
    return new Json(jsonForm, migrator.readVersion());
  }

  /**
   * No migration is done, so the tree may still have an older layout.
   */
  public static JsonNode readJsonUnmigrated(InputStream is) {
    return MAPPER.readTree(is);
  }

  /**
   * The json representation of this object is compressed (see {@link JsonDefaults#removeDefaults(ObjectNode)})
   *
   * @return pojo to json representation
   */
  public static JsonNode writeJson(Form form) {
    // Defaults are stripped from the full tree in place.
    var json = writeFullJson(form);
    JsonDefaults.removeDefaults(json);
    return json;
  }

  /**
   * The json representation of this object includes all default values, even
   * if they could be dropped.
   * @param form not null
   * @return pojo to json representation
   */
  public static ObjectNode writeFullJson(Form form) {
    try {
      // Any mapper failure is rethrown unchecked, with the form's toString in the message.
      return (ObjectNode) MAPPER.valueToTree(form);
    } catch (Exception ex) {
      throw new RuntimeException("Failed to write json of form " + form, ex);
    }
  }

}
