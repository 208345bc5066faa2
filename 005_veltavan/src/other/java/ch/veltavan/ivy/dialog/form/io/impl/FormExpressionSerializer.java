/*
 * Writes a form expression as a plain JSON string, mirroring the deserializer. A null expression,
 * or one whose text is null, is written as JSON null.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.FormExpression;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ValueSerializer;

public class FormExpressionSerializer extends ValueSerializer<FormExpression> {

  @Override
  public void serialize(FormExpression value, JsonGenerator json, SerializationContext serializers) {
    if (value == null || value.expression() == null) {
      json.writeNull();
    } else {
      json.writeString(value.expression());
    }
  }

}
