/*
 * Holds a table cell's expression, its fixed script type and a validation result. Only the
 * expression and the validation result can change after construction.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTables;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.validation.ValidationResult;

public class IvyScriptTableCellValue implements IIvyScriptTableCellValue
{
  private String expression;
  private IIvyClass<?> type;
  /**
   * Starts as SUCCESS, so a new cell reports no validation problem until a caller sets one.
   */
  private ValidationResult validationResult = ValidationResult.SUCCESS;

  public IvyScriptTableCellValue(String expr, IIvyClass<?> _type) {
    this.expression = expr;
    this.type = _type;
  }

  /**
   * Works like the two-argument constructor but takes an explicit validation result instead of the
   * SUCCESS default.
   */
  public IvyScriptTableCellValue(String expr, IIvyClass<?> type, ValidationResult validationResult)
  {
    this(expr, type);

    this.type = type;
    this.validationResult = validationResult;
  }

  public String getExpression() {
    return this.expression; }

  public IIvyClass<?> getType() {
    return this.type;
  }

  public ValidationResult getValidationResult() {
    return this.validationResult;
  }

  public void setExpression(String expr) {
    this.expression = expr;
  }

  public void setValidationResult(ValidationResult validationResult)
  {
    this.validationResult = validationResult;
  }
}
