/*
 * Turns the current token's text into a FormExpression through FormExpression.expr, the inverse of
 * FormExpressionSerializer.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.FormExpression;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads a form expression from its plain string value, for instance "${comp}".
 */
public class FormExpressionDeserializer extends JsonDeserializer<FormExpression> {

  @Override
  public FormExpression deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
    var expr = p.getValueAsString();
    // When the parser gives no string value, the result is null rather than an expression.
    return expr == null ? null : FormExpression.expr(expr);
  }

}
