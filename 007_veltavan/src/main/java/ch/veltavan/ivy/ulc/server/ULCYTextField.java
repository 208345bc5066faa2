package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IValidatable;
import ch.veltavan.ivy.ulc.server.validation.IValidator;

import com.solvozo.base.application.ULCTextField;
import com.solvozo.base.application.datatype.IDataType;
import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.IDispatcher;

/**
 * Server half of the rich dialog text field (client: UIYTextField). Its value is converted and
 * checked by its data type on the client; its input may be mandatory. It can show icons at its
 * leading and trailing end, each with another icon while the mouse is over it. The client reports
 * the input errors of the field to its validator.
 */
public class ULCYTextField extends ULCTextField implements IValidatable
{
  private static final long serialVersionUID = 1L;

  private final ErrorListValidator fValidator = new ErrorListValidator();
  private Object fValue;
  private IDataType fDataType;
  private boolean fMandatory;
  private String fValidationErrorMessage;
  private ULCIcon fLeadingIcon;
  private ULCIcon fLeadingIconMouseOver;
  private ULCIcon fTrailingIcon;
  private ULCIcon fTrailingIconMouseOver;

  public ULCYTextField()
  {
    super();
  }

  /**
   * @return the value of the field: what its data type converted the input to, else its text
   */
  public Object getValue()
  {
    return fValue;
  }

  public void setValue(Object value)
  {
    fValue = value;
    setStateUI("value", value);
  }

  @Override
  protected void handleTextChanged(String newText)
  {
    super.handleTextChanged(newText);
    if (fDataType == null)
    {
      fValue = newText;
    }
  }

  public IDataType getDataType()
  {
    return fDataType;
  }

  public void setDataType(IDataType dataType)
  {
    fDataType = dataType;
    setStateUI("dataType", dataType);
  }

  public boolean isMandatory()
  {
    return fMandatory;
  }

  public void setMandatory(boolean mandatory)
  {
    boolean old = fMandatory;
    fMandatory = mandatory;
    setStateUI("mandatory", old, mandatory);
  }

  @Override
  public String getValidationErrorMessage()
  {
    return fValidationErrorMessage;
  }

  @Override
  public void setValidationErrorMessage(String validationErrorMessage)
  {
    fValidationErrorMessage = validationErrorMessage;
    setStateUI("validationErrorMessage", validationErrorMessage);
  }

  /**
   * @return the validator of the field's input, with the errors the client reported
   */
  public IValidator getValidator()
  {
    return fValidator;
  }

  public void setLeadingIcon(ULCIcon icon)
  {
    fLeadingIcon = icon;
    setStateUI("leadingIcon", icon);
  }

  public void setLeadingIconMouseOver(ULCIcon icon)
  {
    fLeadingIconMouseOver = icon;
    setStateUI("leadingIconMouseOver", icon);
  }

  public void setTrailingIcon(ULCIcon icon)
  {
    fTrailingIcon = icon;
    setStateUI("trailingIcon", icon);
  }

  public void setTrailingIconMouseOver(ULCIcon icon)
  {
    fTrailingIconMouseOver = icon;
    setStateUI("trailingIconMouseOver", icon);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("dataType", fDataType);
    setStateUI("mandatory", fMandatory);
    setStateUI("validationErrorMessage", fValidationErrorMessage);
    setStateUI("value", fValue);
    setStateUI("leadingIcon", fLeadingIcon);
    setStateUI("leadingIconMouseOver", fLeadingIconMouseOver);
    setStateUI("trailingIcon", fTrailingIcon);
    setStateUI("trailingIconMouseOver", fTrailingIconMouseOver);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYTextField";
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCYTextFieldDispatcher(this);
  }

  /**
   * Takes the text changes and the input errors the client reports.
   */
  protected static class ULCYTextFieldDispatcher extends ULCTextComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    protected ULCYTextFieldDispatcher(ULCYTextField textField)
    {
      super(textField);
    }

    public void updateErrors(Object errors)
    {
      ((ULCYTextField) getComponent()).fValidator.setReportedErrors(errors);
    }
  }
}
