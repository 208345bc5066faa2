package ch.veltavan.ivy.dialog.form;

import io.github.axonivy.json.schema.annotations.CustomType;

/** dialog form expression, typed as a plain string in the json schema */
@CustomType(String.class)
public record FormExpression(String expression) {

  /**
   * Shared empty expression, used as the default so labels start non-null.
   */
  public static final FormExpression EMPTY = new FormExpression("");

  public static FormExpression expr(String expression) {
    return new FormExpression(expression);
  }
}
