/*
 * Reshapes the config of every WebServiceCall element found in a process JSON tree, tagged with
 * version 11.1.16. It drops the timeout field and folds the flat port, operation and inputParams
 * fields into a single nested operation object. Each config is changed in place, and config nodes
 * that are not JSON objects are skipped.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.soap;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class WebServiceCallConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.16");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("WebServiceCall")
      .findElements()
      .stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(WebServiceCallConverter::config);
  }

  private static void config(ObjectNode config) {
    removeUnusedAspect(config);
    migrateOperation(config);
  }

  /**
   * Removes the key whether or not it exists, so running this on an already migrated config does
   * nothing.
   */
  private static void removeUnusedAspect(ObjectNode config) {
    config.remove("timeout");
  }

  /**
   * The text value of the old operation key is read before the nested object is written under that
   * same key. For example, {"port":"P","operation":"op","inputParams":{"a":"x"}} becomes
   * {"operation":{"name":"op","port":"P","parameters":{"a":"x"}}}.
   */
  private static void migrateOperation(ObjectNode config) {
    // All three keys are removed even when their type does not match, so a value of the wrong type
    // is dropped and not carried over.
    var port = Optional.ofNullable(config.remove("port")).filter(TextNode.class::isInstance);
    var method = Optional.ofNullable(config.remove("operation")).filter(TextNode.class::isInstance);
    var params = Optional.ofNullable(config.remove("inputParams")).filter(ObjectNode.class::isInstance);

    var newOp = config.objectNode();

    method.ifPresent(name -> newOp.set("name", name));
    port.ifPresent(p -> newOp.set("port", p));
    params.ifPresent(p-> newOp.set("parameters", p));

    // When none of the three values qualified, no empty operation object is left behind.
    if (!newOp.isEmpty()) {
      config.set("operation", newOp);
    }
  }

}
