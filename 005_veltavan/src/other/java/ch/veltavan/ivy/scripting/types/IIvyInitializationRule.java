package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.objects.util.IIvyDefaultValueChecker;
import ch.veltavan.ivy.scripting.objects.util.IIvyInvalidValueChecker;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

/**
 * A rule to initialize Java classes in their default value for
 * Ivy Scripting.
 * <p>
 * There should only be one initialization rule for each "initializable Java type"
 */
public interface IIvyInitializationRule<E> extends IIvyDefaultValueChecker, IIvyInvalidValueChecker
{
  /**
   * The metatype of this rule, the defaultObject is of the externalValue
   * @return metatype of the rule
   */
  MetaType<E> getExternalType();
  
  /**
   * True if the external type is immutable
   * @return boolean indicating immutable of the external type
   */
  boolean isImmutable();
  
  /**
   * True if the external type is mutable
   * @return true if not immutable
   */
  boolean isMutable();
  
  /**
   * Create a new instance of the type of the rule
   * 
   * @return new instance of rule type
   */
  E createInstance();
  
  /**
   * Get the default object for this externalType. It must not be the
   * same java instance by each call to support mutable external types.
   * <p>
   * Examples:
   * <ul>
   * <li>IvyInt: 0
   * <li>IvyList: empty List
   * <li>IvyObject: empty IvyObject
   * </ul>
   * @return copy of the Java representation of <code>getExternalType</code> 
   * in its default ivy value
   */
  E getDefaultObject();

  /**
   * Reply true, if this object is exactly the default object instance
   * used for initialization of <code>externalType</code> object.
   * (aka <code>obj == getDefaultOBject()</code>) 
   * 
   * @return true if <code>obj</code> is identical to the initializedObject
   */
  @Override
  boolean isDefaultObject(Object obj);
  
  /**
   * Reply true, if this object is equal to the initializedObject
   * (aka <code>obj.equals(getDefaultOBject())</code>) 
   * 
   * @return true if this object is logical equals to initializedObject
   */
  @Override
  boolean isEqualToDefaultObject(Object obj);
    
  /**
   * Reply the invalid value for this external type. You must not return
   * something equal to {@link #getDefaultObject()}
   * 
   * @return invalid value for this external type
   */
  E getInvalidValue(); 
}
