/*
 * Migrates WebserviceStart configs for version 11.1.22. It reuses RequestStartConverter's lts11
 * and permission steps, then groups the three user-defined exception fields into one exception
 * object. Each config is changed in place.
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

public class WebserviceStartConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.22");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("WebserviceStart")
      .findElements()
      .stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(WebserviceStartConverter::config);
  }

  private static void config(ObjectNode config) {
    RequestStartConverter.lts11(config);
    RequestStartConverter.permission(config);
    exception(config);
  }

  /**
   * The exception key is set only if the writer returns JSON. All three old keys are removed,
   * whatever their type.
   */
  private static void exception(ObjectNode config) {
    var exception = new NodeWriter();

    // The old flag was stored as text. Boolean.parseBoolean gives true only for "true" in any
    // letter case, so "yes" or "1" becomes false.
    Optional.ofNullable(config.remove("useUserDefinedException"))
      .filter(TextNode.class::isInstance)
      .map(txt -> Boolean.parseBoolean(txt.asText()))
      .map(config::booleanNode)
      .ifPresent(exception.field("enabled")::write);

    Optional.ofNullable(config.remove("userDefinedExceptionCondition"))
      .filter(TextNode.class::isInstance)
      .ifPresent(exception.field("condition")::write);

    Optional.ofNullable(config.remove("userDefinedExceptionMessage"))
      .filter(TextNode.class::isInstance)
      .ifPresent(exception.field("message")::write);

    exception.getJson().ifPresent(newRequest -> config.set("exception", newRequest));
  }

}
