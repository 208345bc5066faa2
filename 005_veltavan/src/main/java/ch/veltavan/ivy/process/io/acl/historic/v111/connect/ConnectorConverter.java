/*
 * Wraps a single connect value of each process element into a one-element array, as the converter
 * for version 11.1.11. Elements whose connect is already an array are left untouched, so running
 * it twice changes nothing.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.connect;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ConnectorConverter implements JsonConverter {
  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.11");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .findElements().stream()
      .filter(e -> e.get("connect")!=null)
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(ConnectorConverter::connected);
  }

  private static void connected(ObjectNode node) {
    JsonNode jConnect = node.get("connect");
    if (jConnect instanceof ArrayNode) {
      return;
    }
    // remove returns the old value so it can be placed into the new array that putArray creates
    // under the same name, e.g. "connect": {...} becomes "connect": [{...}].
    jConnect = node.remove("connect");
    ArrayNode jConnectArray = node.putArray("connect");
    jConnectArray.add(jConnect);
  }

}
