package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Values are taken as Number, so Integer, Long, Double and BigDecimal all fit one signature. Every
 * comparison returns a Filter for further chaining.
 */
@PublicAPI
public interface NumberFieldOperation<T> extends FieldOperation<T> {

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isEqualTo(Number value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isLessThan(Number value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isLessOrEqualTo(Number value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isGreaterThan(Number value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isGreaterOrEqualTo(Number value);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isBetween(Number min, Number max);

  /**
   * Finds all Objects where the field is contained in the list of values. Prevent too many values, as the query
   * might be very big. If known create more performant a few filters connected with OR. If list contains only
   * one entry, an equals filter will be created.
   * 
   * @param value list of values, can be an array
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isIn(Number... value);
}
