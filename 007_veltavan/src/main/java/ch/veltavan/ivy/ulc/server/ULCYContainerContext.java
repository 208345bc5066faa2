package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IValidator;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.server.IDispatcher;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Server half of the context of a rich dialog container (client: UIYDefaultRichContainerContext).
 * It ties the container to the validator manager of its dialog and keeps the validator of the
 * container's input widgets, whose errors the client half reports.
 */
public class ULCYContainerContext extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  /** the property the validator fires when the errors of the container change */
  public static final String ERRORS_PROPERTY = "errors";

  private final ULCContainer fContainer;
  private final IValidatorManager fValidationManager;
  private final ContainerValidator fValidator = new ContainerValidator();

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
      List<IvyErrorObject> list = new ArrayList<>();
      if (errors instanceof Object[] array)
      {
        for (Object error : array)
        {
          if (error instanceof IvyErrorObject ivyError)
          {
            list.add(ivyError);
          }
        }
      }
      else if (errors instanceof Iterable<?> iterable)
      {
        for (Object error : iterable)
        {
          if (error instanceof IvyErrorObject ivyError)
          {
            list.add(ivyError);
          }
        }
      }
      ((ULCYContainerContext) getProxy()).fValidator.setErrors(list);
    }
  }

  /**
   * Keeps the errors of the container's input widgets and tells its listeners when they change.
   */
  private static class ContainerValidator implements IValidator, Serializable
  {
    private static final long serialVersionUID = 1L;

    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);
    private List<IvyErrorObject> fErrors = Collections.emptyList();

    @Override
    public List<IvyErrorObject> getErrors()
    {
      return fErrors;
    }

    void setErrors(List<IvyErrorObject> errors)
    {
      List<IvyErrorObject> old = fErrors;
      fErrors = Collections.unmodifiableList(errors);
      fSupport.firePropertyChange(ERRORS_PROPERTY, old, fErrors);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
      fSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
      fSupport.removePropertyChangeListener(listener);
    }
  }
}
