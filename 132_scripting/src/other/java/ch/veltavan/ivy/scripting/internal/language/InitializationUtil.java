/*
 * Computes the starting value for a variable of a given IvyScript type, trying sources in a fixed
 * order and returning the first one that gives a value. The order is: the registered default for
 * the Java class, null when there is no Java class, a new instance for array and list types, the
 * initialization rule repository, and null for interfaces and abstract classes. After those come
 * direct instantiation and, as a last resort, the default adapter rule. If every step that can
 * fail does fail, it throws IvyScriptInitializationException.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.internal.types.ArrayClass;
import ch.veltavan.ivy.scripting.internal.types.JavaListClass;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.IvyInitializationRuleRepository;

import java.lang.reflect.Modifier;

public final class InitializationUtil
{
    private InitializationUtil()
    {}

    /**
     * The casts to T are unchecked; the caller relies on each source returning a value of the
     * type's Java class.
     */
    public static <T> T getInitializationValue(IIvyClass<T> type) throws IvyScriptInitializationException
    {
        T value = (T) IvyDefaultValues.getDefaultObject(type.getJavaClass());
        if (value != null)
        {
            return value;
        }

        // Types without a Java class cannot be instantiated, so they start as null.
        if (type.getJavaClass() == null)
        {
            return null;
        }
        else if (type instanceof ArrayClass || type instanceof JavaListClass)
        {
            // Array and list types are instantiated directly, ahead of the rule repository.
            return type.newInstance();
        }

        // The rule lookup is keyed by the type's meta type, not its Java class.
        value = (T) IvyInitializationRuleRepository.getInstance().createInstance(type.getMetaType());
        if (value != null)
        {
            return value;
        }

        // Interfaces and abstract classes cannot be instantiated, so they start as null instead of
        // failing.
        if (type.getJavaClass().isInterface() || Modifier.isAbstract(type.getJavaClass().getModifiers()))
        {
            return null;
        }

        try
        {
            return type.newInstance();
        }
        catch (Throwable t)
        {
            // Instance creation failed: try to build the value through the type's default adapter rule.
            IIvyAdapterRule<?, ?> rule = IvyAdapterRuleRepository.getInstance().getDefaultRule(type.getMetaType());
            // When there is no default rule, the exception from instantiation is thrown unchanged.
            if (rule != null)
            {
                // Mapping back is attempted only if the repository maps from the rule's target
                // type to its source type.
                boolean inverseExists = IvyAdapterRuleRepository.getInstance()
                        .mappingExists(rule.getTargetType(), rule.getSourceType());
                if (inverseExists)
                {
                    // Map the default value of the rule's target type back to the rule's source type.
                    Object defaultObject = IvyDefaultValues.getDefaultObject(rule.getTargetType().getJavaClass());
                    // Checked only when assertions are enabled; otherwise a null default goes on
                    // into mapTo.
                    assert defaultObject != null : "Every (mapped) IvyScript base type should have a default value";
                    
                    try
                    {
                        return (T) IvyAdapterRuleRepository.getInstance().mapTo(defaultObject, rule.getSourceType());
                    }
                    catch (Throwable t1)
                    {
                        // Replacing t makes the thrown exception carry the mapping failure rather
                        // than the instantiation failure.
                        t = t1;
                    }
                }
            }
            // Throws the mapping exception if the mapping failed, otherwise the one from instance creation.
            throw new IvyScriptInitializationException(type, t);
        }
    }
}
