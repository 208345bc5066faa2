/*
 * Moves the conditions of each "Alternative" element out of its connectors and into one
 * "config.conditions" object keyed by connector id. The "connect" array is read in order, and each
 * connector's "condition" is removed and turned into text: a text node as it stands, or an array
 * of lines joined by newlines. Blank conditions at the end of that order are dropped, and the rest
 * are written through a NodeWriter.
 */
package ch.veltavan.ivy.process.io.acl.historic.v112.alternative;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class AlternativeConditionsConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.2.1");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process).type("Alternative")
        .findElements().stream()
        .map(ObjectNode.class::cast)
        .forEach(AlternativeConditionsConverter::moveConditions);
  }

  private static void moveConditions(ObjectNode node) {
    var connect = Optional.ofNullable(node.get("connect"))
        .filter(ArrayNode.class::isInstance)
        .map(ArrayNode.class::cast);
    // A missing "connect", or one that is not an array, leaves the element unchanged.
    if (connect.isEmpty()) {
      return;
    }
    // The config is set only when the NodeWriter returns JSON.
    toConditions(connect.get())
        .ifPresent(conditions -> node.putObject("config").set("conditions", conditions));
  }

  private static Optional<JsonNode> toConditions(ArrayNode connectors) {
    NodeWriter conditions = new NodeWriter();
    var map = toConditionMap(connectors);
    removeEmptyEndConditions(map);
    map.entrySet().forEach(entry -> conditions.field(entry.getKey()).write(entry.getValue()));
    return conditions.getJson();
  }

  private static LinkedHashMap<String, String> toConditionMap(ArrayNode connectors) {
    LinkedHashMap<String, String> map = new LinkedHashMap<>();
    connectors.forEach(con -> {
      if (con instanceof ObjectNode c) {
        // Removing the condition, instead of reading it, strips it from the connector, so it ends
        // up only in the config.
        JsonNode jCondition = c.remove("condition");
        String condition = toText(jCondition);
        String flowRef = c.get("id").asText();
        // The LinkedHashMap keeps connector order. A repeated id overwrites the earlier condition
        // but keeps the earlier position.
        map.put(flowRef, condition);
      }
    });
    return map;
  }

  /**
   * A text node is returned as is. An array joins only its text entries with "\n", so ["a", 1,
   * "b"] gives "a\nb". Any other node, including null for a missing condition, gives "".
   */
  private static String toText(JsonNode jCondition) {
    if (jCondition instanceof TextNode) {
      return jCondition.asText();
    }
    if (jCondition instanceof ArrayNode txtLines) {
      List<String> lines = new ArrayList<>();
      txtLines.forEach(jLine -> {
        if (jLine instanceof TextNode tLine) {
          lines.add(tLine.asText());
        }
      });
      return lines.stream().collect(Collectors.joining("\n"));
    }
    return "";
  }

  /**
   * Removes the trailing entries whose condition is blank, stopping at the last non-blank one.
   */
  private static void removeEmptyEndConditions(LinkedHashMap<String, String> map) {
    // Walking a copy of the keys backwards lets entries be removed from the map during the walk.
    // For f1="x", f2="", f3=" ", f3 and f2 are dropped and f1 stays. A blank entry before a
    // non-blank one is kept.
    List<String> list = map.keySet().stream().toList();
    var it = list.listIterator(list.size());
    while (it.hasPrevious()) {
      String flowRef = it.previous();
      String cond = map.get(flowRef);
      if (cond.isBlank()) {
        map.remove(flowRef);
      } else {
        return;
      }
    }
  }

}
