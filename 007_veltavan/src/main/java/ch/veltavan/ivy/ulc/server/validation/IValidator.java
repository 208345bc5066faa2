package ch.veltavan.ivy.ulc.server.validation;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Validates the input widgets of a container of a rich dialog. Listeners are told when the errors
 * change.
 */
public interface IValidator
{
  /**
   * @return the errors of the input widgets of the container, never null
   */
  List<IvyErrorObject> getErrors();

  /**
   * @return true if there are errors
   */
  default boolean hasErrors()
  {
    return !getErrors().isEmpty();
  }

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);
}
