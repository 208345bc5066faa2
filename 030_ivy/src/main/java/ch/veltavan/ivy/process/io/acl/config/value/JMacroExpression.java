/*
 * Reads and writes a macro expression through JMultiText, so a macro with several lines is stored
 * as a JSON array of lines.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JMacroExpression implements JsonValueObjectAdapter<MacroExpression> {

  @Override
  public Optional<JsonNode> toJson(MacroExpression macro) {
    if (macro == null || macro.isEmpty()) {
      return Optional.empty();
    }
    String rawMacro = macro.getRawMacro();
    // Tabs become two spaces before writing and are not restored when reading.
    String cleanMacro = JCode.tabToSpaces(rawMacro);
    return new JMultiText().toJson(cleanMacro);
  }

  @Override
  public Optional<MacroExpression> toValue(JsonNode json) {
    return new JMultiText().toValue(json).map(MacroExpression::new);
  }

}
