/*
 * Reading parses the bytes into a tree, notes its stored version and runs
 * JsonFormMigrator.migrateToLatest on it. It then binds the tree to Form with the shared mapper.
 * Writing turns a Form into a tree, and writeJson then passes that tree to
 * JsonDefaults.removeDefaults.
 */
package ch.veltavan.ivy.dialog.form.io;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.io.impl.FormMapperFactory;
import ch.veltavan.ivy.dialog.form.io.impl.historic.FormVersionIO;
import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormMigrator;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes dialog forms as JSON, migrating older form versions on read.
 */
public class DialogFormIO {

  public static final String JSON_EXT = ".f.json";

  public record Result(Form form, JsonVersion version) {}
  record Json(JsonNode form, JsonVersion version) {}

  /**
   * One mapper, built with the form module and the cid filter, is shared by every read and write
   * here and by JsonDefaults.
   */
  static final ObjectMapper MAPPER = FormMapperFactory.createmMapper();

  /**
   * The string is encoded as UTF-8 before it goes down the stream path.
   */
  public static Result read(String rawJson) throws IOException {
    return read(new ByteArrayInputStream(rawJson.getBytes(StandardCharsets.UTF_8)));
  }

  public static Result read(InputStream is) throws IOException {
    var formJson = readJson(is);
    JsonNode rawJson = formJson.form;
    Form form = readJson(rawJson);
    return new Result(form, formJson.version);
  }

  public static Form readJson(JsonNode json) throws IOException {
    return MAPPER.readerFor(Form.class).readValue(json);
  }

  static Json readJson(InputStream is) throws IOException {
    JsonNode jsonForm = MAPPER.readTree(is);
    var versioned = new FormVersionIO(jsonForm);
    // The version is taken before the migrator runs, so Result carries the version found in the
    // input.
    JsonVersion read = versioned.read();
    new JsonFormMigrator(versioned).migrateToLatest();

    return new Json(jsonForm, read);
  }

  public static JsonNode writeJson(Form form) {
    var json = writeFullJson(form);
    JsonDefaults.removeDefaults(json);
    return json;
  }

  /**
   * Keeps every property, default values included; mapping failures are rethrown unchecked with
   * the form in the message.
   */
  public static ObjectNode writeFullJson(Form form) {
    try {
      return (ObjectNode) MAPPER.valueToTree(form);
    } catch (Exception ex) {
      throw new RuntimeException("Failed to write json of form " + form, ex);
    }
  }

}
