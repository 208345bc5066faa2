package ch.veltavan.ivy.business.data.store;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Updater for BusinessData.
 * <p>
 * See {@link BusinessDataRepository#update} for a description.
 */
@FunctionalInterface
@PublicAPI
public interface BusinessDataUpdater<T>
{
  /**
   * Updates the given object.
   * Various objects can be modified by doing this.
   * Use caution when performing any other operation here. 
   * You might run into {@link ch.veltavan.ivy.persistence.PersistencyException} or ConcurrentModificationExceptions.
   * @param businessData that should be updated
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public void update(T businessData);
}
