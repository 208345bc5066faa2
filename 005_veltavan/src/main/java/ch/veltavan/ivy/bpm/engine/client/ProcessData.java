package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.util.List;

/**
 * T is inferred from the caller's target type and cannot be checked inside these methods because
 * of erasure. A wrong data class therefore fails with ClassCastException where the result is
 * assigned or used. lastOnElement and onElement only accept elements already traced or named.
 */
@PublicAPI
public interface ProcessData {

  /**
   * The last data of this case.
   *
   * @param <T> will determine the data to a specific type. Typically you may use this in the assertions and use (as casting) the
   *        generic-data-class as specific-data-class.
   * @return the result. Never <code>null</code>.
   */
  @PublicAPI
  <T extends CompositeObject> T last();

  /**
   * The last data of the given element.
   *
   * @param element must be already defined by 'traceElement' or by a definition using 'named='. You can assert
   *        against elements in {@link History#elements}.
   * @param <T> will determine the data to a specific type. Typically you may use this in the assertions and use (as casting) the
   *        generic-data-class as specific-data-class.
   * @return the result. Never <code>null</code>.
   */
  @PublicAPI
  <T extends CompositeObject> T lastOnElement(BpmElement element);

  /**
   * The data of the given element
   *
   * @param element must be already defined by 'traceElement' or by a definition using 'named='. You can assert
   *        against elements in {@link History#elements}.
   * @param <T> will determine the data to a specific type. Typically you may use this in the assertions and use (as casting) the
   *        generic-data-class as specific-data-class.
   * @return the result. Never <code>null</code>.
   */
  @PublicAPI
  <T extends CompositeObject> List<T> onElement(BpmElement element);
}
