/*
 * Walks every ProgramInterface element of a process JSON and replaces its outerBean class name
 * when it is exactly the WaitEnhanced bean, writing the Wait bean name into the same config
 * object. Elements without an object config or a text outerBean are left unchanged.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.pi;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

/**
 * Replaces the <code>WaitEnhanced</code> program interface bean with the <code>Wait</code> bean.
 */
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
    Optional<ObjectNode> config = Optional.ofNullable(pi.get("config"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast);
    if (config.isEmpty()) {
      return;
    }
    // A missing or non-text outerBean falls back to a value that differs from the bean name below,
    // so such elements are skipped.
    String bean = Optional.ofNullable(config.get().get("outerBean"))
      .filter(JsonNode::isTextual)
      .map(JsonNode::asText)
      .orElse("");
    if (!Objects.equals(bean, "ch.veltavan.ivy.process.extension.beans.WaitEnhanced")) {
      return;
    }
    JsonNode text = JsonNodeFactory.instance.textNode("ch.veltavan.ivy.process.extension.beans.Wait");
    config.get().set("outerBean", text);
  }

}
