/*
 * Replaces each "WebPage" element with a "GenericActivity" by rewriting its type. Then, when
 * "connect" is an array, it removes in place every connector whose "to" equals the element's own
 * "id".
 */
package ch.veltavan.ivy.process.io.acl.historic.v112.webpage;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RemoveWebPageConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.2.0");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
        .type("WebPage").findElements().stream()
        .map(ObjectNode.class::cast)
        .forEach(RemoveWebPageConverter::makeGeneric);
  }

  private static void makeGeneric(ObjectNode node) {
    node.put("type", "GenericActivity");
    removeConnectToSelf(node);
  }

  private static void removeConnectToSelf(ObjectNode node) {
    JsonNode jConnect = node.get("connect");
    if (jConnect instanceof ArrayNode arr) {
      var myId = node.get("id");
      var it = arr.iterator();
      while (it.hasNext()) {
        var obj = it.next();
        var to = obj.get("to");
        // Objects.equals compares JsonNode values, so a text id matches a text "to" with the same
        // content.
        if (Objects.equals(myId, to)) {
          it.remove();
        }
      }
    }
  }

}
