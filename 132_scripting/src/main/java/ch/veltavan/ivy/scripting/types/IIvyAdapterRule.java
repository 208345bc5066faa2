package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.objects.util.MetaType;

/**
 * Interface for an adapter rule.
 *
 * An adapter rule is consumed by the {@link IvyAdapterRuleRepository} to
 * automatically map values from one type to another.
 */
public interface IIvyAdapterRule<S,T>
{

  /**
   * Method to map the external object to the Ivy object.
   * 
   * @param object
   *          external object
   * @return Ivy object
   */
  T map(S object);
  
  /**
   * Returns the external type of the rule.
   * 
   * @return meta type
   */
  MetaType<S> getSourceType();
  
  /**
   * Returns the Ivy type of the rule.
   * 
   * @return meta type
   */
  MetaType<T> getTargetType();

}
