package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

/**
 * Service to provide the creation of elements upon a model.
 */
public interface NodeCreatorService
{

  /**
   * Creates a node element of given type.
   * Depending on the type, a user dialog might open.
   * If the execution is cancelled, null is returned.
   * Else return the newly created element.
   * 
   * @param <C>
   * @param type
   */
  <C extends NodeElement> C element(Class<C> type);

  /**
   * Creates a third party element of given type.
   * Use this method if the type or the signature is
   * not registered in the Program.
   *
   * @param <C>
   * @param type
   * @param signature
   */
  <C extends ThirdPartyElement> C thirdPartyElement(Class<C> type, String signature);

  /**
   * Create a boundary event with given type.
   *
   * @param <C>
   * @param type
   * @param activity target activity
   */
  <C extends BoundaryEvent> C boundaryEvent(Class<C> type, Activity activity);

  /**
   * Returns a NodeCreatorService so settings can be chained before creating, for example
   * withId(id).element(type). withoutDefaultValues chains the same way.
   */
  NodeCreatorService withId(String id);

  /**
   * Create a element without default values other than mandatory fields or similar.
   */
  NodeCreatorService withoutDefaultValues();

}
