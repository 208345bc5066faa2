package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.objects.util.MetaType;

/**
 * Source of adapter rules. The repository asks its providers in registration order and takes the
 * first non-null rule, so getRule and getDefaultRule must return null when nothing matches.
 */
public interface IIvyAdapterRuleProvider
{
  /**
   * Checks whether a default rule exists for the source type.
   * 
   * @param sourceType 
   *          values to be adaptet
   * @return true for a default rule
   */
  boolean hasDefaultRule(MetaType<?> sourceType);
  
  /**
   * Returns the default rule for the source type.
   * 
   * @param sourceType 
   *          values to be adaptet
   * @return default mapping rule
   */
  <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> sourceType);
  
  /**
   * Checks whether a special rule exists.
   * 
   * @param sourceType
   * @param targetType
   * 
   * @return true for an existing rule
   */
  boolean hasRule(MetaType<?> sourceType, MetaType<?> targetType);
  
  /**
   * Returns the rule for the specified types.
   * 
   * @return adapter rule
   */
  <S,T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType, MetaType<T> targetType);
}
