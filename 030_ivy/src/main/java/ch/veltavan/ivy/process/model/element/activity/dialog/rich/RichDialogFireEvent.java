package ch.veltavan.ivy.process.model.element.activity.dialog.rich;

import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EventSignature;
import ch.veltavan.ivy.process.model.element.value.Mappings;

/**
 * An activity that sends an event into an embedded dialog. The target event and the parameter
 * mappings passed with it are set separately.
 */
public interface RichDialogFireEvent extends Activity
{
  /**
   * Retrieves the event sended to the triggered embedded dialog
   * @return the event
   */
  EventSignature getTargetEvent();

  /**
   * Sets the event sended to the triggered embedded dialog
   * @param targetEvent the event to set
   */
  void setTargetEvent(EventSignature targetEvent);
  
  /**
   * Retrieves the Parameter mappings that will be passed when triggering the embedded dialog.
   * @return the parameters
   */
  Mappings getParameterMappings();

  /**
   * Sets the Parameter mappings that will be passed when triggering the embedded dialog
   * @param parameterMappings the parameters to set
   */
  void setParameterMappings(Mappings parameterMappings);
}
