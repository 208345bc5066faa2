/*
 * Upgrades stored processes to the 9.4.17 format. For every ProgramInterface element whose config
 * names the WaitEnhanced bean as its outer bean, the reference is replaced with the Wait bean. All
 * other elements and configs keep their values.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.pi;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

public class PiWaitEnhancedConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("9.4.17");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("ProgramInterface")
      .findElements()
      .forEach(this::convertPi);
  }

  private void convertPi(JsonNode pi) {
    var config = Optional.ofNullable(pi.get("config"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast);
    if (config.isEmpty()) {
      return;
    }
    // A missing or non-text outerBean becomes "", which never equals the bean name, so such
    // elements are skipped.
    String bean = Optional.ofNullable(config.get().get("outerBean"))
      .filter(JsonNode::isTextual)
      .map(JsonNode::asText)
      .orElse("");
    if (!Objects.equals(bean, "ch.veltavan.ivy.process.extension.beans.WaitEnhanced")) {
      return;
    }

    // The new name is written as a text node over the old outerBean field; the rest of the config
    // is kept.
    JsonNode text = JsonNodeFactory.instance.textNode("ch.veltavan.ivy.process.extension.beans.Wait");
    config.get().set("outerBean", text);
  }

}
