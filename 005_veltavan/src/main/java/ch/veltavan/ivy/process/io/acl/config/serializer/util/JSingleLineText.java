/*
 * Adapts a single text value to and from JSON text nodes. Writing strips trailing whitespace and,
 * while filterBlank is on (the default), drops blank text.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.util;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

public class JSingleLineText implements JsonValueObjectAdapter<String> {

  private boolean filterBlank = true;

  public JSingleLineText filterBlank(boolean filter) {
    this.filterBlank = filter;
    return this;
  }

  @Override
  public Optional<JsonNode> toJson(String text) {
    Optional<String> jText = Optional.ofNullable(text)
            .map(String::stripTrailing)
            .filter(val -> !filterBlank || !val.isBlank());
    return jText.map(JsonNodeFactory.instance::textNode);
  }

  @Override
  public Optional<String> toValue(JsonNode json) {
    // Non-text nodes such as numbers give an empty result rather than their text form.
    return Optional.ofNullable(json)
            .filter(JsonNode::isTextual)
            .map(JsonNode::asText);
  }

}
