/*
 * Describes a single-line input: label and value expressions, the input type, number-formatting
 * settings held as strings, and a validation message expression. Every field joins the inherited
 * equals and hashCode, so two inputs are equal only when all seven fields and the base state
 * match.
 */
package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.RequiredComponentImpl;

import java.util.Objects;

/**
 * Single-line input; the type selects the field shown (text, number with its formatting, e-mail).
 */
public class Input extends RequiredComponentImpl {

  /**
   * setType stores whatever it receives, including null, so the TEXT default holds only until the
   * setter is called.
   */
  public enum InputType {
    TEXT, EMAIL, NUMBER
  }

  private FormExpression label = FormExpression.EMPTY;
  private FormExpression value = FormExpression.EMPTY;
  private InputType type = InputType.TEXT;
  /**
   * Decimal places, symbol and symbol position are kept as strings rather than numbers. A value
   * such as "2" is stored as given and not checked here.
   */
  private String decimalPlaces = "";
  private String symbol = "";
  private String symbolPosition = "p";
  private FormExpression validationMessage = FormExpression.EMPTY;

  public FormExpression getLabel() {
    return label;
  }

  public void setLabel(FormExpression label) {
    this.label = label;
  }

  public FormExpression getValue() {
    return value;
  }

  public void setValue(FormExpression value) {
    this.value = value;
  }

  public InputType getType() {
    return type;
  }

  public void setType(InputType type) {
    this.type = type;
  }

  public String getDecimalPlaces() {
    return decimalPlaces;
  }

  public void setDecimalPlaces(String decimalPlaces) {
    this.decimalPlaces = decimalPlaces;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbolPosition() {
    return symbolPosition;
  }

  public void setSymbolPosition(String symbolPosition) {
    this.symbolPosition = symbolPosition;
  }

  public FormExpression getValidationMessage() {
    return validationMessage;
  }

  public void setValidationMessage(FormExpression validationMessage) {
    this.validationMessage = validationMessage;
  }

  @Override
  public int hashCode() {
    // The seven fields are combined by Objects.hash and added to 31 times the inherited hash.
    // Objects.hash accepts nulls, so a setter given null does not break hashing.
    return 31 * super.hashCode() + Objects.hash(label, value, type, decimalPlaces, symbol, symbolPosition, validationMessage);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    Input other = (Input) obj;
    return Objects.equals(label, other.label)
            && Objects.equals(value, other.value)
            && Objects.equals(type, other.type)
            && Objects.equals(decimalPlaces, other.decimalPlaces)
            && Objects.equals(symbol, other.symbol)
            && Objects.equals(symbolPosition, other.symbolPosition)
            && Objects.equals(validationMessage, other.validationMessage);
  }
}
