/*
 * Moves RestClientCall elements from the Jackson 2 JsonNode class name to the Jackson 3 one, under
 * version 14.0.2 with a "dev" qualifier. convert picks each RestClientCall config object and
 * migrateJsonNode edits it in place: the response entity type, the response entity code lines and
 * the config's own code lines. Only exact Jackson 2 class names change; other text stays as it is.
 */
package ch.veltavan.ivy.process.io.acl.historic.v140.jackson3;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class Jackson3JsonNodeConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("14.0.2", "dev");
  }

  @Override
  public void convert(JsonNode root)
  {
    new JsonProcessSearch(root).type("RestClientCall")
            .findElements().stream()
            .map(n -> n.get("config"))
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast)
            .forEach(Jackson3JsonNodeConverter::migrateJsonNode);
  }

  /**
   * Fully qualified class names: the JACKSON2 text is searched for and JACKSON3 replaces it.
   */
  private interface JsonNodeType {
    String JACKSON2 = "com.fasterxml.jackson.databind.JsonNode";
    String JACKSON3 = "tools.jackson.databind.JsonNode";
  }

  private static void migrateJsonNode(ObjectNode restConfig)
  {
    JsonNode nd = null;
    // The entity is only reached when both response and response.entity are objects; otherwise
    // steps one and two are skipped.
    if ((nd = restConfig.get("response")) instanceof ObjectNode
            && (nd = ((ObjectNode) nd).get("entity")) instanceof ObjectNode) {

      // #1 type
      JsonNode type;
      // The type is replaced only when it equals the Jackson 2 name exactly, unlike the code
      // lines, where the name may appear anywhere in a line.
      if ((type = ((ObjectNode) nd).get("type")) instanceof TextNode
              && JsonNodeType.JACKSON2.equals(((TextNode) type).asText())) {
        ((ObjectNode) nd).put("type", JsonNodeType.JACKSON3);
      }

      // #2 code
      JsonNode codeN;
      if ((codeN = ((ObjectNode) nd).get("code")) instanceof ArrayNode) {
        ArrayNode code = (ArrayNode) codeN;
        updateCodeLines(code);
      }
    }

    // #3 code
    JsonNode codeN;
    // The config's own code array is converted whether or not a response entity exists.
    if ((codeN = restConfig.get("code")) instanceof ArrayNode) {
      ArrayNode code = (ArrayNode) codeN;
      updateCodeLines(code);
    }
  }

  /**
   * Replaces every occurrence of the Jackson 2 name in each text line, for example an import line,
   * and skips entries that are not text.
   */
  private static void updateCodeLines(ArrayNode code)
  {
    JsonNode ln;
    for (int i = 0; i < code.size(); i++) {
      if (!((ln = code.get(i)) instanceof TextNode)) {
        continue;
      }
      TextNode line = (TextNode) ln;
      String updated = line.asText().replace(JsonNodeType.JACKSON2, JsonNodeType.JACKSON3);
      // Lines without a match are not written back, so unchanged entries keep their nodes.
      if (!Objects.equals(updated, line.asText())) {
        code.set(i, updated);
      }
    }
  }
}
