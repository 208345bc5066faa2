/*
 * Server half of the rich dialog text area. It holds the data type, the mandatory flag and the
 * validation error message, and sends each to the client half when set. uploadStateUI sends all
 * three again. The class is abstract: it does not implement setValidation from
 * IValidatableElement, so subclasses supply it.
 */
package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IValidatable;
import ch.veltavan.ivy.ulc.server.validation.IValidatableElement;

import com.solvozo.base.application.ULCTextArea;
import com.solvozo.base.application.datatype.IDataType;

/**
 * Server half of the rich dialog text area (client: UIYTextArea). Its input may be mandatory and
 * is checked by its data type on the client; subclasses give the validation by name.
 */
public abstract class ULCYTextArea extends ULCTextArea implements IValidatableElement, IValidatable
{
  private static final long serialVersionUID = 1L;

  /**
   * Has no getter here; it is kept so that uploadStateUI can send it again to a newly built client
   * half.
   */
  private IDataType fDataType;
  private boolean fMandatory;
  private String fValidationErrorMessage;

  public ULCYTextArea()
  {
    super();
  }

  public ULCYTextArea(String text)
  {
    super(text);
  }

  public ULCYTextArea(int rows, int columns)
  {
    super(rows, columns);
  }

  public ULCYTextArea(String text, int rows, int columns)
  {
    super(text, rows, columns);
  }

  /**
   * Appends the text at the end.
   */
  public void append(String text)
  {
    String current = getText();
    // A null current text counts as empty. With text "ab", append("c") sets "abc"; with a null
    // text, only the appended text is set.
    setText(current == null ? text : current + text);
  }

  @Override
  public void setDataType(IDataType dataType)
  {
    fDataType = dataType;
    setStateUI("dataType", dataType);
  }

  @Override
  public boolean isMandatory()
  {
    return fMandatory;
  }

  @Override
  public void setMandatory(boolean mandatory)
  {
    boolean old = fMandatory;
    fMandatory = mandatory;
    // Passes both the old and the new flag, unlike the other setters, which send only the new
    // value.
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

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    // Sends the stored values again, so a client half built after the setters ran starts with the
    // same data type, flag and message.
    setStateUI("dataType", fDataType);
    setStateUI("mandatory", fMandatory);
    setStateUI("validationErrorMessage", fValidationErrorMessage);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYTextArea";
  }
}
