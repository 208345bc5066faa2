package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IValidator;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the input errors that the client half of a widget or container reports and tells its
 * listeners (property "errors") when they change.
 */
class ErrorListValidator implements IValidator, Serializable
{
  private static final long serialVersionUID = 1L;

  /** the property fired when the errors change */
  static final String ERRORS_PROPERTY = "errors";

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

  /**
   * Takes the errors the client reports: an array or a collection; other entries are ignored.
   */
  void setReportedErrors(Object errors)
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
    else if (errors instanceof IvyErrorObject ivyError)
    {
      list.add(ivyError);
    }
    setErrors(list);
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
