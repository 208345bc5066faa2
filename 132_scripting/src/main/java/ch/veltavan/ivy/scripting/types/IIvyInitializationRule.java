package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.objects.util.IIvyDefaultValueChecker;
import ch.veltavan.ivy.scripting.objects.util.IIvyInvalidValueChecker;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

/**
 * Describes how instances of an external type are created, defaulted and recognised as invalid.
 * isMutable must always be the opposite of isImmutable. createInstance must return a fresh object
 * on every call. getDefaultObject should return one unique value, so that isDefaultObject can tell
 * it apart from objects that are merely equal to it, which isEqualToDefaultObject covers.
 */
public interface IIvyInitializationRule<E> extends IIvyDefaultValueChecker, IIvyInvalidValueChecker
{
  /**
   * Returns the external type the rule provides.
   * 
   * @return external type
   */
  MetaType<E> getExternalType();
  
  /**
   * Returns true if the instances of the rule's external type
   * cannot be changed to contain another value.
   * 
   * Note that you should reimplement this method in your rule,
   * if this value may further be changed. 
   * 
   * @link {@link #isMutable()}
   * @return true if immutable
   */
  boolean isImmutable();
  
  /**
   * Returns the opposite of {@link #isImmutable()};
   * 
   * @link {@link #isImmutable()}
   * @return true if the instances of the rule's external type can be changed
   */
  boolean isMutable();
  
  /**
   * Creates a new instance of the external type. Every call of this 
   * method will return a new instance of the type. You will have to
   * add all fields and values which may be included in this type.
   * 
   * @return new instance
   */
  E createInstance();
  
  /**
   * Returns the default object (empty object) of the external type. 
   * Note that you should implement a unique default value to use 
   * the method {@link #isDefaultObject(Object)} properly.
   * 
   * @return external object
   */
  E getDefaultObject();

  /**
   * Returns true if the object is defined to be the default object
   * by this rule.
   * 
   * @param eObject external object
   * @return true for the default value
   */
  boolean isDefaultObject(Object eObject);
  
  /**
   * Returns true if the object is equal to the default object
   * provided by this rule.
   * 
   * @param eObject external object
   * @return true for the default value
   */
  boolean isEqualToDefaultObject(Object eObject);
  
  /**
   * Returns the invalid value of the external type for this rule. 
   * 
   * @return external object
   */
  E getInvalidValue();  
}
