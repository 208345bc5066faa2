package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.UIYErrorManagerFocusHandler;

import com.solvozo.base.client.UIPasswordField;

/**
 * Password field that registers itself as the current validated component
 * of the error manager while its value is set, updated to the model or
 * checked for enabling.
 */
public class UIYPasswordField extends UIPasswordField
{
  /**
   * Sets the value while this component is registered as the current
   * validated component of the error manager.
   */
  @Override
  public void setValue(Object newValue)
  {
    // The finally block clears the registration even when the superclass throws, so no stale
    // component stays registered.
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
  

  
  
  @Override
  public boolean isEnabling()
  {
    // The enabling check is wrapped the same way, so any validation it triggers is attributed to
    // this field.
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());

    try
    { return super.isEnabling(); }
    finally
    {
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }
  
}
