package ch.veltavan.ivy.scripting.language;

/**
 * Supplies values for variables registered through setLazyValueFactory or setActiveValueFactory,
 * given the requested Java type.
 */
public interface IValueFactory
{
  Object createValue(Class<?> type);
}
