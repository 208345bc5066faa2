/*
 * Converts process call parameters between the caller's and the callee's project class loaders. An
 * object whose class the target side can already see is passed through. A List is converted
 * element by element into a new list. Any other object is re-created from the same class name in
 * the target loader and filled by BeanUtils property copying, whose fallback converter feeds
 * nested values back through the same conversion. Failures are logged as warnings and yield the
 * original object.
 */
package ch.veltavan.ivy.process.call.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.Converter;

class ParameterConverter
{
  private static final Logger LOGGER = Logger.getPackageLogger(ParameterConverter.class);
  private final IIvyScriptProjectClassLoaderHolder caller;
  private final IIvyScriptProjectClassLoaderHolder callee;
  private final BeanUtilsBean callerBean;
  private final BeanUtilsBean calleeBean;

  /**
   * The caller side defaults to the class loader holder of the current process model version.
   */
  ParameterConverter(IIvyScriptProjectClassLoaderHolder callee)
  {
    this(IJavaConfiguration.of(IProcessModelVersion.current()).getClassLoaderHolder(), callee);
  }
  
  ParameterConverter(IIvyScriptProjectClassLoaderHolder caller, IIvyScriptProjectClassLoaderHolder callee)
  {
    this.caller = caller;
    this.callee = callee;
    // Each BeanUtilsBean gets converters that call back into toCaller or toCallee, so property
    // values copied into a rebuilt bean are converted in the same direction as the bean itself.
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
  
  private interface ParamConverter extends Function<Object, Object>
  {}

  private final class ParamConvertBeanUtil extends ConvertUtilsBean
  {
    private final NestedParamConverter nestedConverter;
    
    private ParamConvertBeanUtil(ParamConverter paramConverter)
    {
      nestedConverter = new NestedParamConverter(paramConverter);
    }
    
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Converter lookup(Class<?> clazz)
    {
      // Converters that BeanUtils already has registered keep precedence. Any other class, such as
      // a custom data class held in a property, falls through to the nested converter.
      Converter converter = super.lookup(clazz);
      if (converter != null)
      {        
        return converter;
      }
      return nestedConverter;
    }
  }
  
  @SuppressWarnings("rawtypes")
  private final class NestedParamConverter implements Converter
  {
    private final ParamConverter paramConverter;

    private NestedParamConverter(ParamConverter paramConverter)
    {
      this.paramConverter = paramConverter;
    }
    
    @Override
    public <T> T convert(Class<T> type, Object value)
    {
      // The requested type is ignored: the value is converted by class loader alone, and the
      // result is cast unchecked to T.
      return (T) paramConverter.apply(value);
    }
  }

  private static Object convert(Object source,
          IIvyScriptProjectClassLoaderHolder targetHolder,
          BeanUtilsBean bean)
  {
    if (source == null)
    {
      return source;
    }
    // Lists are handled before the class loader test, because a list class from a shared loader
    // can still hold elements from a project loader the target cannot see.
    if (source instanceof List list)
    {
      return convertList(list, targetHolder, bean);
    }
    if (compatibleClassLoaders(source, targetHolder))
    {
      return source;
    }
    return createBeanAndCopyProperties(source, targetHolder.getClassLoader(), bean);
  }
  
  private static List<?> convertList(List<?> source,
          IIvyScriptProjectClassLoaderHolder targetHolder,
          BeanUtilsBean bean)
  {
    // An empty list, or one whose non-null elements all come from compatible loaders, is passed on
    // as the same object.
    if (source.isEmpty())
    {
      return source;
    }
    if (compatibleElementClassLoaders(source, targetHolder))
    {
      return source;
    }
    List<?> target = createTargetList(source, targetHolder);
    // Identity here means createTargetList failed and returned the source, so the list is passed
    // on unconverted.
    if (target == source)
    {
      return source;
    }
      
    // Null elements stay null and keep their positions, since convert returns null unchanged.
    source.stream()
      .map(s -> convert(s, targetHolder, bean))
      .forEach(t -> add(target, t));
    return target;
  }

  @SuppressWarnings("unchecked")
  private static void add(List<?> target, Object element)
  {
    var toAdd = (List<Object>)target;
    toAdd.add(element);
  }

  private static List<?> createTargetList(List<?> source, IIvyScriptProjectClassLoaderHolder targetHolder)
  {
    try
    {
      if (source instanceof ch.veltavan.ivy.scripting.objects.List ivyScriptList)
      {
        @SuppressWarnings("deprecation")
        var sourceType = ivyScriptList.getMemberType(); 
        // An IvyScript list keeps its typing, with the member type resolved by name in the target
        // loader. Any other List becomes an ArrayList sized to the source.
        var targetType = MetaType.forName(sourceType.getName(), targetHolder.getClassLoader());
        return ch.veltavan.ivy.scripting.objects.List.create(targetType, source.size());
      }
      return new ArrayList<>(source.size());
    }
    catch (Exception ex)
    {    
      LOGGER.warn("Cannot convert parameter of class ''{0}''", ex, source.getClass());
      return source;
    }
  }

  private static boolean compatibleElementClassLoaders(List<?> source,
          IIvyScriptProjectClassLoaderHolder targetHolder)
  {
    for (var element : source)
    {
      if (element != null && !compatibleClassLoaders(element, targetHolder))
      {
        return false;
      }
    }
    return true;
  }
  
  private static boolean compatibleClassLoaders(Object source,
          IIvyScriptProjectClassLoaderHolder targetHolder)
  {
    var sourceCl = source.getClass().getClassLoader();
    var webApp = targetHolder.getParent();
    // The target's parent is the web-app holder and its grandparent the global holder. A class
    // from either of these, from the target itself or from a required project needs no copy.
    var global = targetHolder.getParent().getParent();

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

  private static boolean isRequiredClassLoader(ClassLoader sourceCl, IIvyScriptProjectClassLoaderHolder targetHolder)
  {
    // Direct requirements are checked first, then each requirement's own requirements recursively,
    // so a class from an indirectly required project also counts as visible.
    for (var reqHolder : targetHolder.getRequiredClassLoaderHolders())
    {
      if (reqHolder.isMyClassLoader(sourceCl))
      {
        return true;
      }
    }
    for (var reqHolder : targetHolder.getRequiredClassLoaderHolders())
    {
      if (isRequiredClassLoader(sourceCl, reqHolder))
      {
        return true;
      }
    }
    return false;
  }

  private static Object createBeanAndCopyProperties(Object source, ClassLoader targetLoader, BeanUtilsBean bean)
  {
    var sourceClass = source.getClass();
    var type = sourceClass.getName();
    try
    {
      // The copy is an instance of the same-named class loaded by the target loader through its
      // no-argument constructor. On any failure the original object, still from the source loader,
      // is returned.
      var targetClass = Class.forName(type, true, targetLoader);
      var target = targetClass.getDeclaredConstructor().newInstance();
      bean.copyProperties(target, source);
      return target;
    }
    catch (Exception ex)
    {
      LOGGER.warn("Cannot convert parameter of class ''{0}''", ex, type);
      return source;
    }
  }
}
