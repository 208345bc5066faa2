package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.util.IEnablingTarget;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * Validates the input components of a rich dialog container on the client: it observes the
 * components, enables its targets when all of them are valid and reports the errors.
 */
public interface IValidator
{
  /**
   * The properties a validator fires changes of; listeners register under
   * <code>Properties.X.toString()</code>.
   */
  public enum Properties
  {
    /** the enablement of the validator changed */
    ENABLEMENT,
    /** a component was observed or unobserved */
    STRUCTURE_CHANGED,
    /** the value of an observed component changed */
    MODEL_CHANGE
  }

  /**
   * @return true if all observed components hold valid input
   */
  public boolean isValid();

  /**
   * @return true if the targets are enabled
   */
  public boolean isEnabling();

  /**
   * Observes the input of the component.
   */
  public void observe(UIComponent enabler);

  /**
   * Adds a target that is enabled whenever the validator is.
   */
  public void addTarget(IEnablingTarget target);

  public void removeTarget(IEnablingTarget target);

  /**
   * @return the errors of the observed components, never null
   */
  public List<IvyErrorObject> getErrors();

  public void addPropertyChangeListener(PropertyChangeListener listener);

  public void removePropertyChangeListener(PropertyChangeListener listener);

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

  /**
   * Takes over the given support (and the listeners registered in it) to fire this validator's
   * changes.
   */
  public void setPropertyChangeSupportInternal(PropertyChangeSupport propertyChangeSupportInternal);
}
