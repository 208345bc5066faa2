/*
 * Strips the "?small" size hint from element icon URIs for version 13.2.0. convert passes every
 * found element to makeGeneric, which edits visual.icon in place when it is text ending in the
 * hint.
 */
package ch.veltavan.ivy.process.io.acl.historic.v132.icon;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class DropSmallIconHintsConverter implements JsonConverter
{
  /**
   * Suffix cut off the icon text; its length sets how many characters are dropped.
   */
  private static final String SMALL = "?small";

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("13.2.0");
  }

  @Override
  public void convert(JsonNode root)
  {
    // Every element found is cast to ObjectNode before the icon check.
    new JsonProcessSearch(root).findElements().stream()
            .map(ObjectNode.class::cast)
            .forEach(DropSmallIconHintsConverter::makeGeneric);
  }

  private static void makeGeneric(ObjectNode o)
  {
    JsonNode nd = o.get("visual");
    // Only a visual object holding a text icon is touched; other shapes return without change.
    if (nd instanceof ObjectNode
            && (nd = ((ObjectNode) nd).get("icon")) instanceof TextNode) {
      TextNode icon;
      String uri = (icon = (TextNode) nd).asText();
      if (!uri.endsWith(SMALL)) {
        return;
      }
      // For example "res:/icon/mail?small" loses its last six characters and becomes
      // "res:/icon/mail".
      String noSize = uri.substring(0, uri.length() - SMALL.length());
      ((ObjectNode) o.get("visual")).put("icon", noSize);
    }
  }
}
