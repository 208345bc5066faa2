/*
 * Converts one CustomField to and from a JSON object with name, type and value keys. Reading fills
 * in defaults instead of rejecting incomplete objects: a missing name becomes the empty string, a
 * missing or unrecognised type becomes STRING, and a missing value becomes the empty expression.
 * Only a null or non-object node yields nothing.
 */
package ch.veltavan.ivy.process.io.acl.config.value.wf;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.value.JIvyScriptExpression;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JCustomField implements JsonValueObjectAdapter<CustomField> {

  @Override
  public Optional<CustomField> toValue(JsonNode jField) {
    if (jField == null || !jField.isObject()) {
      return Optional.empty();
    }

    var name = Optional.ofNullable(jField.get(Key.NAME))
      .map(JsonNode::asText)
      .orElse("");

    var type = Optional.ofNullable(jField.get(Key.TYPE))
      .map(JsonNode::asText)
      .flatMap(JCustomField::toType)
      .orElse(CustomField.Type.STRING);

    var expression = Optional.ofNullable(jField.get(Key.VALUE))
      .map(JsonNode::asText)
      .map(IvyScriptExpression::new)
      .orElse(IvyScriptExpression.EMPTY);

    var variable = new CustomField(name, expression, type);
    return Optional.of(variable);
  }

  @Override
  public Optional<JsonNode> toJson(CustomField field) {
    var jField = new NodeWriter();
    // A blank name, such as the empty default set when reading, is left out of the JSON.
    if (!field.getName().isBlank()) {
      jField.field(Key.NAME).write(field.getName());
    }
    Optional.ofNullable(field.getType())
      .map(CustomField.Type::capitalizedName)
      .ifPresent(jField.field(Key.TYPE)::write);

    new JIvyScriptExpression().toJson(field.getExpression())
      .ifPresent(jField.field(Key.VALUE)::write);

    return Optional.of(jField.jNode);
  }

  /**
   * Upper-cases the text before matching, so "string" and "String" both select STRING; any
   * failure, including an unknown name, gives an empty result.
   */
  private static Optional<CustomField.Type> toType(String rawType) {
    try {
      var type = CustomField.Type.valueOf(rawType.toUpperCase());
      return Optional.of(type);
    } catch (Exception ex) {
      return Optional.empty();
    }
  }

  @SuppressWarnings("hiding")
  public interface Key {
    String NAME = "name";
    String TYPE = "type";
    String VALUE = "value";
  }

}
