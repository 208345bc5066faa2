/*
 * Replaces the security setting of each Script element's config with a sudo flag. A config whose
 * security is the text system gets sudo true.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.script;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SudoConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("11.1.6");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process)
            .type("Script")
            .findElements()
            .stream()
            .map(element -> element.get("config"))
            .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
            .forEach(SudoConverter::script);
  }

  private static void script(ObjectNode config)
  {
    // security is removed from every object config first, so any other value, text or not, is
    // dropped and no sudo flag is written. For example, {"security":"system"} becomes
    // {"sudo":true}, while a config with security "user" just loses that key.
    Optional.ofNullable(config.remove("security"))
            .filter(JsonNode::isTextual)
            .map(JsonNode::asText)
            .filter(value -> Objects.equals(value, "system"))
            .filter(Objects::nonNull)
            .ifPresent(s -> config.set("sudo", config.booleanNode(true)));
  }

}
