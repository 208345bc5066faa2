/*
 * Maps diagram colors to JSON and back: writing yields a color's name as single-line text, and
 * reading yields the raw string of a textual node.
 */
package ch.veltavan.ivy.process.io.acl.diagram.value;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.model.diagram.color.ColorVar;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.databind.JsonNode;

public class JColorVar {

  public Optional<JsonNode> toJson(ColorVar color) {
    if (color == null) {
      return Optional.empty();
    }
    // The default color is omitted, so only colors set explicitly appear in the JSON.
    if (Objects.equals(ColorVar.DEFAULT, color)) {
      return Optional.empty();
    }
    return new JSingleLineText().toJson(color.getName());
  }

  public Optional<String> toValue(JsonNode jCss) {
    if (jCss == null || !jCss.isTextual()) {
      return Optional.empty();
    }
    var raw = jCss.textValue();
    // Blank text reads as no color, the same as a missing or non-text node.
    if (StringUtils.isBlank(raw)) {
      return Optional.empty();
    }
    return Optional.of(raw);
  }
}
