/*
 * Adapts an IValidator to the JFace cell editor validator contract by delegating validation and
 * returning null on success or the result's messages otherwise.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog;

import ch.veltavan.validation.IValidator;
import ch.veltavan.validation.ValidationResult;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class IvyScriptCellEditorValidator implements ICellEditorValidator, IValidator
{
  private final IValidator validator;

  public IvyScriptCellEditorValidator(IValidator validator)
  {
    this.validator = validator;
  }

  @Override
  public String isValid(Object value)
  {
    // Null passes the cast, but any other non-String value throws ClassCastException.
    ValidationResult result = validateValue((String) value);
    if (result.isSuccess())
    {
      return null;
    }
    return result.toMessagesString();
  }

  @Override
  public ValidationResult validateValue(String expression)
  {
    return validator.validateValue(expression);
  }


}
