package ch.veltavan.ivy.process.element;

import ch.veltavan.api.PublicAPI;

import javax.swing.Icon;

/**
 * A factory to create different kinds of icons.
 */
@PublicAPI
public interface IBpmnIconFactory
{
  /**
   * Creates an activity icon
   * 
   * @param icon The icon to draw inside the activity
   * @param isTransaction Should used with a <code>true</code> if its an transaction, else <code>false</code>
   */
  @PublicAPI
  Icon createActivityBpmnIcon(Icon icon, boolean isTransaction);

  /**
   * Creates an continuous start or end event.
   * 
   * @param icon The icon to draw
   */
  @PublicAPI
  Icon createStartEventBpmnIcon(Icon icon);

  /**
   * Creates an intermediate start or end event.
   * 
   * @param icon The icon to draw
   */
  @PublicAPI
  Icon createIntermediateEventBpmnIcon(Icon icon);

}
