/*
 * Migrates the config of ErrorEnd elements in place for version 11.1.20. It renames actionCode to
 * code and turns the old error object into a throws object that holds an error code and a cause.
 * Elements whose config or error value is not a JSON object are skipped.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.starts;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class ErrorEndConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.20");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("ErrorEnd")
      .findElements()
      .stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(ErrorEndConverter::config);
  }

  private static void config(ObjectNode config) {
    Optional.ofNullable(config.remove("actionCode"))
      .ifPresent(enabled -> config.set("code", enabled));

    // The throws key is set only when error() returns a value. The old error key is removed in
    // every case.
    Optional.ofNullable(config.remove("error"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .flatMap(ErrorEndConverter::error)
      .ifPresent(error -> config.set("throws", error));
  }

  /**
   * Maps the text field code to error and the text field expression to cause, and returns whatever
   * the writer built. For example, {"code":"E1","expression":"ex"} yields
   * {"error":"E1","cause":"ex"}. Fields that are not text are ignored.
   */
  private static Optional<JsonNode> error(ObjectNode error) {
    var jThrow = new NodeWriter();

    var expression = Optional.ofNullable(error.remove("expression")).filter(TextNode.class::isInstance);
    var code = Optional.ofNullable(error.remove("code")).filter(TextNode.class::isInstance);

    code.ifPresent(jThrow.field("error")::write);
    expression.ifPresent(jThrow.field("cause")::write);

    // For example, {"expression":"ex"} yields {"cause":"ex","error":""}, so a cause is never
    // written without an error key.
    if (!expression.isEmpty() && code.isEmpty()) {
      // a cause without an error code gets an empty error code
      jThrow.set("error", error.textNode(""));
    }

    return jThrow.getJson();
  }
}
