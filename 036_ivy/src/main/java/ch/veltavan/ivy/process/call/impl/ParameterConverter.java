/*
 * Converts call parameters and results between the class loaders of two projects, so objects built
 * from the caller's classes can be passed to the callee and back. convert picks one path per
 * value: null is passed through, lists are converted element by element, objects whose class the
 * target can already see are reused, enums are looked up by constant name in the target enum
 * class, and any other object is created in the target loader and filled by BeanUtils property
 * copying. The two BeanUtilsBean instances send nested property values back through toCallee or
 * toCaller, so object graphs are converted recursively. Caught conversion errors are logged and
 * the source object is returned unchanged.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.Converter;

/**
 * Converts parameters between the class loaders of a caller and a callee.
 */
class ParameterConverter
{
  private static final Logger LOGGER = Logger.getPackageLogger(ParameterConverter.class);

  /**
   * Looked up once by reflection, because convertEnum only knows the target enum class as a
   * Class<?> at runtime; if either lookup fails, class initialization fails.
   */
  private static final Method VALUE_OF_METHOD;
  private static final Method NAME_METHOD;
  static
  {
    try
    {
      VALUE_OF_METHOD = Enum.class.getMethod("valueOf", new Class<?>[]
      {
              Class.class, String.class
      });
      NAME_METHOD = Enum.class.getMethod("name");
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Cannot get valueOf(Class, String) and name() methods on Enum class", ex);
    }
  }

  private final IIvyScriptProjectClassLoaderHolder caller;
  private final IIvyScriptProjectClassLoaderHolder callee;
  private final BeanUtilsBean calleeBean;
  private final BeanUtilsBean callerBean;

  /**
   * The caller defaults to the class loader holder of the project of the current process model
   * version, so this constructor needs such a current version to exist.
   */
  ParameterConverter(IIvyScriptProjectClassLoaderHolder callee)
  {
    this(IJavaConfiguration.of(IProcessModelVersion.current().project())
            .getClassLoaderHolder(), callee);
  }

  ParameterConverter(IIvyScriptProjectClassLoaderHolder caller, IIvyScriptProjectClassLoaderHolder callee)
  {
    this.caller = caller;
    this.callee = callee;

    // Each bean converts nested values in its own direction: callerBean copies into caller-side
    // objects, so its nested values go through toCaller, and calleeBean's go through toCallee.
    var callerConverter = new ParamConvertBeanUtil(this::toCaller);
    this.callerBean = new BeanUtilsBean(callerConverter);

    var calleeConverter = new ParamConvertBeanUtil(this::toCallee);
    this.calleeBean = new BeanUtilsBean(calleeConverter);
  }

  Object toCallee(Object callerParam)
  {
    return convert(callerParam, callee, calleeBean);
  }

  Object toCaller(Object calleeParam)
  {
    return convert(calleeParam, caller, callerBean);
  }

  private static Object convert(Object source, IIvyScriptProjectClassLoaderHolder targetHolder, BeanUtilsBean bean)
  {
    // Null has no class, so it has to return before the checks below call getClass.
    if (source == null)
    {
      return source;
    }

    else if (source instanceof List)
    {
      // A list's own class can be visible to the target while its elements are not, so lists are
      // handled before the compatibility check.
      return convertList((List<?>) source, targetHolder, bean);
    }

    else if (compatibleClassLoaders(source, targetHolder))
    {
      return source;
    }

    else if (source instanceof Enum)
    {
      // Enum constants cannot be made with a no-argument constructor, so they need their own path
      // instead of bean copying.
      return convertEnum(source, targetHolder.getClassLoader());
    }

    // Needs an accessible no-argument constructor in the target class; otherwise the exception is
    // caught and the source is returned.
    return createBeanAndCopyProperties(source, targetHolder.getClassLoader(), bean);
  }

  private static List<?> convertList(List<?> source, IIvyScriptProjectClassLoaderHolder targetHolder, BeanUtilsBean bean)
  {
    // An empty ivy script list is still recreated, so it carries a member type resolved in the
    // target loader; an empty plain list holds nothing to convert.
    if (source.isEmpty())
    {
      if (source instanceof ch.veltavan.ivy.scripting.objects.List)
      {
        return createTargetList(source, targetHolder);
      }
      return source;
    }

    // If every non-null element already fits the target, the original list is reused as it is.
    if (compatibleElementClassLoaders(source, targetHolder))
    {
      return source;
    }

    @SuppressWarnings("unchecked")
    List<Object> target = (List<Object>) createTargetList(source, targetHolder);
    // createTargetList gives back the source itself when the member type is already equal or
    // creation fails; in that case the elements must not be appended to the source.
    if (target == source)
    {
      return source;
    }

    // Each element goes through convert, so nested lists and beans are converted recursively, and
    // the order of the source is kept.
    source.stream()
            .map(s -> convert(s, targetHolder, bean))
            .forEach(t -> add(target, t));
    return target;
  }

  private static void add(List<?> target, Object element)
  {
    @SuppressWarnings("unchecked")
    var targetList = (List<Object>) target;
    targetList.add(element);
  }

  private static List<?> createTargetList(List<?> source, IIvyScriptProjectClassLoaderHolder targetHolder)
  {
    // try to create an object list with the same data type as the original list
    try
    {
      if (source instanceof ch.veltavan.ivy.scripting.objects.List)
      {
        var ivyScriptList = (ch.veltavan.ivy.scripting.objects.List<?>) source;
        MetaType<?> sourceType = ivyScriptList.getMemberType();
        // The member type is resolved by name: a list whose member type is a.B in the caller
        // becomes a list of the a.B loaded by the target loader; if both types are equal, the list
        // already fits.
        MetaType<?> targetType = MetaType.forName(sourceType.getName(), targetHolder.getClassLoader());
        if (sourceType.equals(targetType))
        {
          return source;
        }
        return ch.veltavan.ivy.scripting.objects.List.create(targetType, source.size());
      }
      else
      {
        // A plain list always becomes an ArrayList sized like the source, so the source's concrete
        // list class is not kept.
        return new ArrayList<>(source.size());
      }
    }
    catch (Exception ex)
    {
      // Resolving the member type can fail, for example when the target loader does not know the
      // class; the source list is then used unconverted.
      LOGGER.warn("Cannot convert parameter of class ''{0}''", ex, source.getClass());
      return source;
    }
  }

  private static boolean compatibleElementClassLoaders(List<?> source, IIvyScriptProjectClassLoaderHolder targetHolder)
  {
    for (Object element : source)
    {
      // null elements need no conversion
      if (element != null && !compatibleClassLoaders(element, targetHolder))
      {
        return false;
      }
    }
    return true;
  }

  private static boolean compatibleClassLoaders(Object source, IIvyScriptProjectClassLoaderHolder targetHolder)
  {
    // A value fits the target when its class comes from the target's global, web app or own
    // project loader, or from a project the target requires, directly or indirectly.
    ClassLoader sourceCl = source.getClass().getClassLoader();

    IIvyScriptClassLoaderHolder webApp = targetHolder.getParent();
    IIvyScriptClassLoaderHolder global = targetHolder.getParent().getParent();

    if (global.isMyClassLoader(sourceCl))
    {
      return true;
    }

    if (webApp.isMyClassLoader(sourceCl))
    {
      return true;
    }

    if (targetHolder.isMyClassLoader(sourceCl))
    {
      return true;
    }

    if (isRequiredClassLoader(sourceCl, targetHolder))
    {
      return true;
    }
    return false;
  }

  private static boolean isRequiredClassLoader(ClassLoader sourceClassLoader, IIvyScriptProjectClassLoaderHolder targetHolder)
  {
    // Direct requirements are checked first, then each requirement's own requirements recursively,
    // so classes from indirectly required projects also count as compatible.
    for (IIvyScriptProjectClassLoaderHolder holder : targetHolder.getRequiredClassLoaderHolders())
    {
      if (holder.isMyClassLoader(sourceClassLoader))
      {
        return true;
      }
    }

    for (IIvyScriptProjectClassLoaderHolder requiredHolder : targetHolder.getRequiredClassLoaderHolders())
    {
      if (isRequiredClassLoader(sourceClassLoader, requiredHolder))
      {
        return true;
      }
    }

    return false;
  }

  private static Object convertEnum(Object source, ClassLoader targetLoader)
  {
    // The declaring class, because a constant with its own body is an instance of a subclass.
    String sourceClassName = ((Enum<?>) source).getDeclaringClass().getName();
    try
    {
      // Example: caller constant RED of enum a.Color becomes Enum.valueOf(target a.Color, "RED");
      // name() is used, so an overridden toString does not matter.
      Class<?> targetClass = getTargetClass(sourceClassName, targetLoader);
      Object name = NAME_METHOD.invoke(source);
      return VALUE_OF_METHOD.invoke(null, targetClass, name);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Cannot convert parameter of enum class ''{0}''", ex, sourceClassName);
      return source;
    }
  }

  private static Object createBeanAndCopyProperties(Object source, ClassLoader targetLoader, BeanUtilsBean bean)
  {
    // The target class is loaded by the same binary name, so both sides must contain a class of
    // that name.
    String sourceClassName = getSourceClassName(source);
    try
    {
      Class<?> targetClass = getTargetClass(sourceClassName, targetLoader);
      Object target = targetClass.getDeclaredConstructor().newInstance();
      // Property values without a standard converter pass through NestedParamConverter, which
      // converts nested beans, enums and lists as well.
      bean.copyProperties(target, source);
      return target;
    }
    catch (Exception ex)
    {
      LOGGER.warn("Cannot convert parameter of class ''{0}''", ex, sourceClassName);
      return source;
    }
  }

  private static String getSourceClassName(Object source)
  {
    Class<?> sourceClass = source.getClass();
    return sourceClass.getName();
  }

  private static Class<?> getTargetClass(String className, ClassLoader targetLoader)
          throws ClassNotFoundException
  {
    // Passing true initializes the class, which runs the target class's static initializers.
    return Class.forName(className, true, targetLoader);
  }

  /**
   * Converter that call the supplied function on the supplied object .
   */
  private interface ParamConverter extends Function<Object, Object>
  {
  }

  /**
   * Adapts function as {@link Converter} for {@link BeanUtilsBean}.
   */
  private final class ParamConvertBeanUtil extends ConvertUtilsBean
  {
    private final NestedParamConverter nestedConverter;

    private ParamConvertBeanUtil(ParamConverter paramConverter)
    {
      this.nestedConverter = new NestedParamConverter(paramConverter);
    }

    @Override
    public Converter lookup(Class<?> clazz)
    {
      // Registered converters, such as the BeanUtils defaults for primitives, wrappers and
      // strings, still apply; only types without one fall through to the parameter conversion.
      var converter = super.lookup(clazz);
      if (converter != null)
      {
        return converter;
      }
      return nestedConverter;
    }
  }

  /**
   * Calls nested function
   */
  private static final class NestedParamConverter implements Converter
  {
    private final ParamConverter paramConverter;

    private NestedParamConverter(ParamConverter paramConverter)
    {
      this.paramConverter = paramConverter;
    }

    @Override
    public <T> T convert(Class<T> type, Object value)
    {
      // The requested type is not used to convert; the result's class depends only on which path
      // convert takes for the value.
      @SuppressWarnings("unchecked") // calling code must consider this
      var converted = (T) paramConverter.apply(value);
      return converted;
    }
  }
}
