/*
 * Reads and writes an IvyScript expression as single-line JSON text through JSingleLineText,
 * wrapping or unwrapping its raw expression string.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JIvyScriptExpression implements JsonValueObjectAdapter<IvyScriptExpression> {

  public JIvyScriptExpression() {
    // default ctor
  }

  @Override
  public Optional<IvyScriptExpression> toValue(JsonNode json) {
    return new JSingleLineText()
            .toValue(json)
            .map(IvyScriptExpression::new);
  }

  @Override
  public Optional<JsonNode> toJson(IvyScriptExpression expression) {
    // Null and empty expressions give no JSON at all.
    if (expression == null || expression.isEmpty()) {
      return Optional.empty();
    }
    return new JSingleLineText().toJson(expression.getRawExpression());
  }

}
