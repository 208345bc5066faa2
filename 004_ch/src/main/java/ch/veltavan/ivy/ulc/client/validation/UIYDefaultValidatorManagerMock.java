/*
 * Stub validator manager that reports no errors: an empty list for every component and null for
 * the mandatory color and message, while getErrorColor is inherited from UIDefaultErrorManager.
 */
package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.datatype.UIDefaultErrorManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class UIYDefaultValidatorManagerMock extends UIDefaultErrorManager implements IValidatorManager
{

  @Override
  public List<IvyErrorObject> getErrors(com.solvozo.base.client.UIComponent uiComponent)
  {
    return new ArrayList<IvyErrorObject>(0);
  }

  @Override
  public Color getMandatoryColor()
  {
    return null;
  }

  @Override
  public String getMandatoryMessage()
  {
    return null;
  }

}
