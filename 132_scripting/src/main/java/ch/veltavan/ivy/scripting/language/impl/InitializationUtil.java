/*
 * Produces a starting value for a script type and tries these steps in order: a registered default
 * for its Java class, direct creation for array and list types, an initialization rule, a plain
 * newInstance, and last, mapping a default of an adapter rule's target type back to the source
 * type. Null is returned for types without a Java class, and for interfaces or abstract classes
 * that no rule covers. If every attempt fails, an IvyScriptInitializationException wraps the last
 * error.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.IvyInitializationRuleRepository;
import ch.veltavan.ivy.scripting.types.impl.ArrayClass;
import ch.veltavan.ivy.scripting.types.impl.JavaListClass;

import java.lang.reflect.Modifier;

public final class InitializationUtil
{
	private InitializationUtil()
	{

	}

	@SuppressWarnings("unchecked")
	public static <T extends Object> T getInitializationValue(IIvyClass<T> type) throws IvyScriptInitializationException
	{
    // Checked first, so a registered default wins over every other path.
    T constructedObject = IvyDefaultValues.getDefaultObject(type.getJavaClass());
    if (constructedObject != null)
    {
      return constructedObject;
    }
    
    // Comes after the default lookup, which therefore also receives a null class.
    if (type.getJavaClass() == null)
      return null;
    
    // arrays and lists are created directly, without initialization rules
    if ((type instanceof ArrayClass) || (type instanceof JavaListClass))
      return type.newInstance();
    
    // Unchecked cast of whatever the initialization rule repository builds for the meta type.
    constructedObject = (T) IvyInitializationRuleRepository.getInstance().createInstance(type.getMetaType());
    if (constructedObject != null)
    {
      return constructedObject;
    }
    
    // Interfaces and abstract classes cannot be constructed directly, so null is returned instead
    // of an error.
    if (type.getJavaClass().isInterface() || Modifier.isAbstract(type.getJavaClass().getModifiers()))
      return null;
    
    Throwable th = null;
    try
    {
      return type.newInstance();
    }
    catch (Throwable t)
    {
      th = t;
      // ignore this exception. it maybe recoverable later
    }
    // most probably the class cannot be instantiated
    IIvyAdapterRule<?, ?> rule = IvyAdapterRuleRepository.getInstance().getDefaultRule(type.getMetaType());
    if(rule != null)
    {
      
      // The fallback is tried only if a mapping from the target type back to the source type
      // exists; otherwise the saved newInstance error is thrown.
      boolean inverseExists = IvyAdapterRuleRepository.getInstance().mappingExists(rule.getTargetType(), rule.getSourceType());
      if(inverseExists)
      {
        // try to instantiate with type mapping
        Object defaultObjectTarget = IvyDefaultValues.getDefaultObject(rule.getTargetType().getJavaClass());
        try
        {
          // Maps the target type's default value into the source type; if this fails, th is
          // replaced by the newer error.
          return (T)IvyAdapterRuleRepository.getInstance().mapTo(defaultObjectTarget, rule.getSourceType());
        }
        catch (Throwable throwable)
        {
          th = throwable;
        }
      }
    }
    // th holds the last failure: the mapping error if a mapping was tried, otherwise the
    // newInstance error.
    throw new IvyScriptInitializationException(type, th);
	}

}
