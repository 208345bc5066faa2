/*
 * Removes the linkName entry from the request object of each RequestStart config, as part of
 * version 11.1.19. This is a higher version than RequestStartConverter, which writes linkName from
 * outLink.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.starts;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RequestLinkConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.19");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("RequestStart")
      .findElements()
      .stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(RequestLinkConverter::config);
  }

  private static void config(ObjectNode config) {
    var request = config.get("request");
    Optional.ofNullable(request)
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .ifPresent(req -> {
        req.remove("linkName");
        // If linkName was the only entry, the whole request key is dropped instead of keeping an
        // empty object.
        if (req.isEmpty()) {
          config.remove("request");
        }
      });
  }

}
