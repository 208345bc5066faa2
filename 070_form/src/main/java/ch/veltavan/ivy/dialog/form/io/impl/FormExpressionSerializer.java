/*
 * Writes a FormExpression as its bare expression string, so the JSON holds plain text that
 * FormExpressionDeserializer reads back.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.FormExpression;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class FormExpressionSerializer extends JsonSerializer<FormExpression> {
  @Override
  public void serialize(FormExpression value, JsonGenerator json, SerializerProvider serializers)
      throws IOException {

    // A missing expression and a missing value both become JSON null.
    if (value == null || value.expression() == null) {
      json.writeNull();
    } else {
      json.writeString(value.expression());
    }
  }

}
