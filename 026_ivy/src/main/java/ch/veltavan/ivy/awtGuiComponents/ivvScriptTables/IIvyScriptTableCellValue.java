/*
 * Contract for a script table cell: an expression string, its script type, and a validation result
 * that can be read and replaced.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTables;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.validation.ValidationResult;

public interface IIvyScriptTableCellValue
{
  public String getExpression();

  public IIvyClass<?> getType();

  public ValidationResult getValidationResult();

  public void setExpression(String expression);

  public void setValidationResult(ValidationResult validationResult);
}
