/*
 * Declares the comparisons available once a date time field has been picked. Each method takes
 * java.util.Date bounds and returns a Filter, which can then be combined with and/or, ordered,
 * limited or executed.
 */
package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

import java.util.Date;

@PublicAPI
public interface DateTimeFieldOperation<T> extends FieldOperation<T> {

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isEqualTo(Date value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isBefore(Date value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isBeforeOrEqualTo(Date value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isAfter(Date value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isAfterOrEqualTo(Date value);

  /**
   * isBetween and isInDateRange have the same from/to signature, and nothing here says whether
   * their bounds are inclusive.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isBetween(Date from, Date to);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isInDateRange(Date from, Date to);
}
