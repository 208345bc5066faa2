/*
 * Exposes the script code of an action element, stored under a code aspect, validates that code
 * after the superclass validation, and reports the code aspect as represented. Subclasses can
 * override getCodeAspect to read, write and validate a different aspect.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IActionInfo;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

/**
 * Implementation of the {@link IActionInfo} interface.
 * 
 */
public class ActionInfo extends ActionTableInfo implements IActionInfo
{
  /**
   * Creates a new instance for the associated {@link DataWrapperNode}.
   * 
   * @param dw
   *          the data wrapper
   */
  public ActionInfo(DataWrapperNode<?> dw)
  {
    super(dw);
  }

  @Override
  public String getCode()
  {
    // A missing code aspect is read as an empty string.
    return getText(getCodeAspect(), "");
  }

  @Override
  public void setCode(String code)
  {
    setText(getCodeAspect(), code);
  }

  protected String getCodeAspect()
  {
    return Aspects.ACTION_CODE;
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    super.validate(event, result);

    // check script code
    String message = "Error in process element \""
            + this.getZObject().toString().replace('\n', ' ') + "\": {0}";
    // Newlines in the element text are replaced by spaces to keep the message on one line; {0}
    // receives each script error message, and empty code is not validated.
    validateCode(event, result, getCode(), message, null);
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    // The code aspect is checked before deferring to the superclass.
    if (getCodeAspect().equals(aspect))
    {
      return true;
    }
    if (super.representsAspect(aspect))
    {
      return true;
    }
    return false;
  }
}
