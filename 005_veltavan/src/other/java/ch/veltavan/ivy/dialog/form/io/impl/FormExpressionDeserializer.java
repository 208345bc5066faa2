/*
 * Reads a form expression from a JSON value; a JSON null gives a null expression rather than an
 * expression wrapping null.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.FormExpression;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.ValueDeserializer;

public class FormExpressionDeserializer extends ValueDeserializer<FormExpression> {

  @Override
  public FormExpression deserialize(JsonParser p, DeserializationContext ctxt) {
    String expr = p.getValueAsString();
    return expr == null ? null : FormExpression.expr(expr);
  }

}
