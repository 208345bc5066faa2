package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

/**
 * withId and withoutDefaultValues return the service itself, so settings can be chained before
 * calling element or boundaryEvent.
 */
public interface NodeCreatorService {

  /**
   * @param <C> The element type to create.
   * @param clazz to be instantiated as element of a given type
   * @return a new instance of the supplied class
   */
  <C extends NodeElement> C element(Class<C> clazz);

  /**
   * Adds a new boundary event of the chosen type to the supplied Activity.
   * @param <C> The boundary event type to create.
   * @param clazz of the boundary event
   * @param activity to which the boundary event gets attached
   * @return the new instance of the supplied boundary event
   */
  <C extends BoundaryEvent> C boundaryEvent(Class<C> clazz, Activity activity);

  /**
   * @param id of the created element
   * @return this
   */
  NodeCreatorService withId(String id);

  /**
   * Do not add any default values to the created elements.
   * @return this
   */
  NodeCreatorService withoutDefaultValues();
}
