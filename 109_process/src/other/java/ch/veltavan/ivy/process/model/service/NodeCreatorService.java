package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

public interface NodeCreatorService
{

  /**
   * Create an element of the given type.
   * <p>
   *
   * @param <C> the new element type
   * @param type element type
   *
   * @return the created element
   */
  <C extends NodeElement> C element(Class<C> type);

  /**
   * Adds a new element with known configuration.
   *
   * @param <C> the new element type
   * @param type to create
   * @param id of the registered element configuration
   *
   * @return the new {@link ThirdPartyElement}
   *
   */
  <C extends ThirdPartyElement> C thirdPartyElement(Class<C> type, String id);

  /**
   * Creates a new boundary event.
   *
   * @param type of the boundary event to create
   * @param source the activity this boundary is attached too
   *
   * @return the new {@link BoundaryEvent}
   */
  <C extends BoundaryEvent> C boundaryEvent(Class<C> type, Activity source);

  /**
   * create a new element with the given id
   * <p>
   *
   * @return element
   */
  NodeCreatorService withId(String id);

  /**
   * create a copy element without predefined default values like names or calculated element positions
   * <p>
   *
   * @return element
   */
  NodeCreatorService withoutDefaultValues();

  /**
   * create the element without creating and trying to make it compatible with a available third party ide
   * <p>
   *
   * @return element
   */
  NodeCreatorService noThirdPartyAvailabilityCheck();

}
