package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Both isTrue and isFalse delegate to isEqualTo, so an implementation only needs that one method
 * for all three boolean filters.
 */
@PublicAPI
public interface BooleanFieldOperation<T> extends FieldOperation<T> {

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isEqualTo(boolean value);

  /**
   * Same as {@link #isEqualTo(boolean)} with <code>false</code>
   *
   * @return a filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  default Filter<T> isFalse() {
    return isEqualTo(false);
  }

  /**
   * Same as {@link #isEqualTo(boolean)} with <code>true</code>
   *
   * @return a filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  default Filter<T> isTrue() {
    return isEqualTo(true);
  }
}
