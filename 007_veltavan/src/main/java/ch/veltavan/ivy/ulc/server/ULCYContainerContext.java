package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IValidator;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;

import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.server.IDispatcher;


/**
 * Server half of the context of a rich dialog container (client: UIYDefaultRichContainerContext).
 * It ties the container to the validator manager of its dialog and keeps the validator of the
 * container's input widgets, whose errors the client half reports.
 */
public class ULCYContainerContext extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  private final ULCContainer fContainer;
  private final IValidatorManager fValidationManager;
  private final ErrorListValidator fValidator = new ErrorListValidator();

  public ULCYContainerContext(ULCContainer container, IValidatorManager validationManager)
  {
    super();
    fContainer = container;
    fValidationManager = validationManager;
  }

  /**
   * @return the validator manager of the dialog, may be <code>null</code>
   */
  public IValidatorManager getValidationManager()
  {
    return fValidationManager;
  }

  /**
   * @return the validator of the container's input widgets, never <code>null</code>
   */
  public IValidator getValidator()
  {
    return fValidator;
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("container", fContainer);
    if (fValidationManager != null)
    {
      setStateUI("richDialogValidator", fValidationManager.getULCErrorManager());
    }
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYDefaultRichContainerContext";
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCYContainerContextDispatcher(this);
  }

  /**
   * Takes the errors the client half reports for the container.
   */
  protected static class ULCYContainerContextDispatcher extends ULCProxyDispatcher
  {
    private static final long serialVersionUID = 1L;

    protected ULCYContainerContextDispatcher(ULCYContainerContext context)
    {
      super(context);
    }

    public void updateErrors(Object errors)
    {
      ((ULCYContainerContext) getProxy()).fValidator.setReportedErrors(errors);
    }
  }
}
