/*
 * A lookup text field that tracks a mandatory flag and a server-side error and derives from them,
 * and from its text, whether it is valid and enabling. setValue, updateToModel and isEnabling
 * register the basic text component with UIYErrorManagerFocusHandler for the length of the call
 * and reset it in a finally block. Changing the enabled state, the mandatory flag or the data
 * type, and setting a server-side error when asked to, calls updateEnablers, which pushes the
 * current isEnabling result to every enabling target. Validation targets are added and removed as
 * ordinary enabling targets.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.UIYErrorManagerFocusHandler;
import ch.veltavan.ivy.ulc.client.validation.UIYValidator;
import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IDataType;
import com.solvozo.base.client.util.IEnablingTarget;
import com.solvozo.base.shared.ErrorObject;

import java.awt.event.FocusEvent;
import java.util.Collections;
import java.util.List;

public class UIYLookupTextField extends UILookupTextFieldPatch
implements IErrorStateWidget
{
  /**
   * When true, gaining focus selects the whole text.
   */
  private boolean fSelectAllOnFocusGained = false;
  private String fValidationErrorMessage;
  private ErrorObject fServerSideError;
  private boolean fMandatory = false;
  

  /**
   * Sets the value while this component is registered as the current
   * validated component of the error manager.
   */
  @Override
  public void setValue(Object newValue)
  {
    // Registration comes before the inherited call so that validation raised while setting the
    // value is attributed to this component; the finally block resets it even when the call
    // throws.
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());

    try
    {
      super.setValue(newValue);
    }
    finally
    {
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }

  
  
  /**
   * Updates the model while this component is registered as the current
   * validated component of the error manager.
   */
  @Override
  protected void updateToModel(boolean sendExplicitLookupRequest) 
  {
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());

    try
    {
      super.updateToModel( sendExplicitLookupRequest);
    }
    finally
    {
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }
  

  public void focusGained(FocusEvent e)
  {
      // The flag is set before conversion, so the data type formats the value with true for the
      // focus argument.
      fInFocus = true;

      if (fDataType != null)
      {
          String txt = fDataType.convertToString(fValue, fInFocus);
          // A null conversion result leaves the displayed text unchanged; without a data type the
          // last raw input is restored instead.
          if (txt != null)
              setText(txt);
      }
      else if (fLastInput != null)
      {
          setText(fLastInput);
      }
      // Send focusGained to server.
      if (!e.isTemporary())
      {
          // Only permanent focus gains are reported to the server side.
          fireFocusGainedULC();
      }
      
      // Selects from 0 to the document length, for example 0 to 3 for the text "abc".
      if (fSelectAllOnFocusGained)
        setSelection(0, getBasicTextComponent().getDocument().getLength());

  }


    public void setEnabled(boolean b)
    {
      // Only the basic text component is enabled or disabled; the inherited setEnabled is not
      // called.
      getBasicTextComponent().setEnabled(b);
      
      // Convert the current text once more, ignoring conversion errors.
      if ( fDataType instanceof IYDataType )
      {
        try
        {
          IYDataType dataType = (IYDataType) (fDataType);
          // The current text is converted with null as the previous value; the result is discarded
          // and a DataTypeConversionException is ignored.
          dataType.convertToObject(getBasicTextComponent(), getBasicTextComponent().getText(), null);
        }
        catch (DataTypeConversionException e)
        {
        }
      }
      
      // Targets are updated after the change, so a disabled field makes every target enabled.
      updateEnablers();
    }
    
   
    public void setSelectAllOnFocusGained(boolean selectAllOnFocusGained)
    {
      this.fSelectAllOnFocusGained = selectAllOnFocusGained;
    }
    
    
    public void setValidationErrorMessage(String validationErrorMessage)
    {
      this.fValidationErrorMessage = validationErrorMessage;
    }
    
    
    @Override
    public String getValidationErrorMessage()
    { return this.fValidationErrorMessage; }

    
    /**
     * True only when the data type is an IYDataType and converting the current text against the
     * current value succeeds; any other data type counts as invalid.
     */
    private boolean isTextValid()
    {
      try
      {
        if ( fDataType instanceof IYDataType )
        {
          IYDataType dataType = (IYDataType) (fDataType);
          dataType.convertToObject(getBasicTextComponent(), getBasicTextComponent().getText(), getValue());
          return true;
        }
        else
        return false;
      }
      catch (DataTypeConversionException e)
      {
      }
      
      return false;
      
    }
    
  @Override
  public boolean isValid()
  {
    // For example, an enabled mandatory field with text, no server error and a data type that
    // cannot convert the text gives false; a disabled field always gives true.
    boolean mandatory = isMandatoryEnabling();
    
    if ( fDataType == null )
    {
      return !isEnabled() || (mandatory && !hasServerSideError());
    }
    else
    {
      return !isEnabled() || (mandatory && !hasServerSideError() && isTextValid());
    }
        
  }
  
  
  @Override
  public boolean isEnabling()
  {
    // Same rule as isValid, but the text conversion runs while this component is the current
    // validated component.
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());

    try
    {
      boolean mandatory = isMandatoryEnabling();

      if ( fDataType == null )
      {
        return !isEnabled() || (mandatory && !hasServerSideError());
      }
      else
      {
        // The component is set as the current validated component,
        // so that the validation is attributed to it.
        return !isEnabled() || (mandatory && !hasServerSideError() && isTextValid());
      }
            
    }
    finally
    {
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }


  /**
   * <p>Returns <code>true</code>, if the field is not mandatory, or if its text is
   * not empty and, with forced selection, equals one of the list entries.
   * </p>
   * 
   * @return <code>true</code> if the mandatory constraint is satisfied, otherwise <code>false</code>
   */
  @Override
  public boolean isMandatoryEnabling()
  {
    // For example, with forced selection and entries "A" and "B", the text "B" passes and "b"
    // fails, since the comparison is case sensitive.
    if(!isMandatory())
    { return true; }
    
    // An empty text never satisfies a mandatory field.
    if(getBasicTextComponent().getText().length() == 0)
    { return false; }
    
    if(this.getForcedSelection())
    {
      List<String> listEntries = this.getCoichesListEntries();
      // Under forced selection, a missing entry list fails the check.
      if(listEntries != null && getBasicTextComponent().getText() != null)
      {
        String findMe = getBasicTextComponent().getText();
        for(String oneListElement : listEntries)
        {
          if(findMe.equals(oneListElement))
          { return true; }
        }
        return false;
      }
      else
      {
        return false;
      }
    }
    return true;
  }
  
  
  /**
   * <p>Returns whether there is a server side error associated with this data owner.</p>
   *
   * @return <code>true</code> if server side errors, otherwise <code>false</code>
   */
  private boolean hasServerSideError()
  {
    // Any non-null error object counts, whatever its content.
    return this.fServerSideError != null;
  }
  
  
  @Override
  public void setServerSideError(IvyErrorObject errorObject, boolean updateEnablers)
  {
    // Passing null clears the error; targets are updated only when the caller asks for it.
    this.fServerSideError = errorObject;
    if (updateEnablers)
    {
      updateEnablers();
    }
  }
  
  
  private void updateEnablers()
  {
    // Computed once, so every target receives the same value.
    boolean enabling = isEnabling();
    for (IEnablingTarget target : getEnablingTargets())
    {
      target.setEnabled(enabling);
    }
  }

  
  @Override
  public List<IEnablingTarget> getEnablingTargets()
  {
    List<IEnablingTarget> enablingTargets = super.getEnablingTargets();
    // A null list from the superclass becomes an empty list, so updateEnablers then has nothing to
    // update.
    return enablingTargets != null ? enablingTargets : Collections.EMPTY_LIST;
  }
  
  
  @Override
  public void setMandatory(boolean mandatory)
  {
    // Only a real change updates the targets; setting the same value again does nothing.
    if(this.fMandatory != mandatory)
    {
      this.fMandatory = mandatory;
      updateEnablers();
    }
  }

  
  @Override
  public void setDataType(IDataType dataType)
  {
    // Targets are updated after the new data type is in place, so isTextValid uses it.
    super.setDataType(dataType);
    updateEnablers();
  }
  
  
  @Override
  public boolean isMandatory()
  {
    return this.fMandatory;
  }
  
  public void setToolTipText(String text)
  {
    // The text is handed to ValidationUtils for the basic text field rather than set directly.
    ValidationUtils.changeUserToolTip(getBasicTextField(), text);
  }


  @Override
  public void addValidationTarget(UIYValidator target) 
  {
    // The validator becomes an ordinary enabling target and so receives the results of
    // updateEnablers.
    addTarget(target);
  }


  @Override
  public void removeValidationTarget(UIYValidator target) 
  {
    removeTarget(target);
  }
  
}
