/*
 * Links a container to a rich dialog validator manager and lazily builds the container's validator
 * from the two.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidator;
import ch.veltavan.ivy.ulc.client.validation.IValidatorManager;
import ch.veltavan.ivy.ulc.client.validation.UIYTemporaryValidator;
import ch.veltavan.ivy.ulc.client.validation.UIYValidator;

import com.solvozo.base.client.UIContainer;
import com.solvozo.base.client.UIProxy;

public class UIYDefaultRichContainerContext extends UIProxy implements
    IYContainerContext
{
  private IValidatorManager fRichDialogValidator;

  private UIContainer fUIContainer;
  
  private IValidator fValidator;

  public void setRichDialogValidator(IValidatorManager richDialogValidator)
  {
    fRichDialogValidator = richDialogValidator;
  }

  public IValidatorManager getRichDialogValidator()
  {
    return fRichDialogValidator;    
  }

  public void setContainer(UIContainer uiContainer)
  {
    fUIContainer = uiContainer;
  }

  public UIContainer getContainer()
  {
    return fUIContainer;
  }
  
  @Override
  public IValidator getValidator()
  {
    // The validator is created on first request and then kept. With a manager set, it is a
    // UIYValidator for the container; otherwise it is a temporary validator. Setting the manager
    // or the container later does not replace a validator that already exists.
    if (fValidator == null)
    {
      if (fRichDialogValidator != null)
      {
        fValidator = new UIYValidator(fUIContainer, fRichDialogValidator);
      }
      else
      {
        fValidator = new UIYTemporaryValidator();
      }
    }
    return fValidator;
  }

  @Override
  public IValidatorManager getValidatorManager()
  {
    return fRichDialogValidator;
  }
}
