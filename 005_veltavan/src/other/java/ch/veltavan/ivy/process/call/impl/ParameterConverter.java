/*
 * Carries call parameters across class loaders between a calling and a called project. convert
 * passes nulls through and handles lists element by element. It returns objects whose class the
 * target side can already load unchanged. It maps enums by constant name and rebuilds other
 * objects as a same-named class in the target loader, copying properties with BeanUtils. Nested
 * property values go back through the same direction's convert via ParamConvertBeanUtil. Any
 * failure is logged and the source object is returned unconverted.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.beanutils2.BeanUtilsBean;
import org.apache.commons.beanutils2.ConvertUtilsBean;
import org.apache.commons.beanutils2.Converter;
import org.apache.commons.beanutils2.PropertyUtilsBean;

public class ParameterConverter {

  private static final Logger LOGGER = Logger.getPackageLogger(ParameterConverter.class);
  private static final Method VALUE_OF_METHOD;
  private static final Method NAME_METHOD;

  static {
    try {
      VALUE_OF_METHOD = Enum.class.getMethod("valueOf", Class.class, String.class);
      NAME_METHOD = Enum.class.getMethod("name");
    } catch (Exception ex) {
      throw new RuntimeException("Cannot get valueOf(Class, String) and name() methods on Enum class", ex);
    }
  }

  private final IIvyScriptProjectClassLoaderHolder caller;
  private final IIvyScriptProjectClassLoaderHolder callee;
  private final BeanUtilsBean callerBean;
  private final BeanUtilsBean calleeBean;

  public ParameterConverter(IIvyScriptProjectClassLoaderHolder callee) {
    // The caller side defaults to the class loader holder of the current project.
    this(JavaRuntime.of(Project.current().model()).getClassLoaderHolder(), callee);
  }

  public ParameterConverter(IIvyScriptProjectClassLoaderHolder caller, IIvyScriptProjectClassLoaderHolder callee) {
    this.caller = caller;
    this.callee = callee;
    // Each direction gets its own BeanUtilsBean whose fallback converter calls back into that same
    // direction, so values nested inside a copied bean are converted toward the same target.
    var callerConverter = new ParamConvertBeanUtil(this::toCaller);
    this.callerBean = new BeanUtilsBean(callerConverter, new PropertyUtilsBean());
    var calleeConverter = new ParamConvertBeanUtil(this::toCallee);
    this.calleeBean = new BeanUtilsBean(calleeConverter, new PropertyUtilsBean());
  }

  public Object toCallee(Object callerParam) {
    return convert(callerParam, callee, calleeBean);
  }

  public Object toCaller(Object calleeParam) {
    return convert(calleeParam, caller, callerBean);
  }

  private static Object convert(Object source,
                                IIvyScriptProjectClassLoaderHolder targetHolder,
                                BeanUtilsBean bean) {
    if (source == null) {
      return source;
    }

    // Lists are handled before the class loader check so their elements are examined one by one.
    if (source instanceof List list) {
      return convertList(list, targetHolder, bean);
    }

    // Enums and beans whose class is already visible to the target are returned as they are, so
    // enum conversion applies only to foreign enums.
    if (compatibleClassLoaders(source, targetHolder)) {
      return source;
    }

    if (source instanceof Enum) {
      return convertEnum(source, targetHolder.getClassLoader());
    }

    return createBeanAndCopyProperties(source, targetHolder.getClassLoader(), bean);
  }

  private static List<?> convertList(List<?> source,
                                     IIvyScriptProjectClassLoaderHolder targetHolder,
                                     BeanUtilsBean bean) {
    // An empty ivy script List still gets a new list typed for the target loader; an empty plain
    // list is returned as is.
    if (source.isEmpty()) {
      if (source instanceof ch.veltavan.ivy.scripting.objects.List) {
        return createTargetList(source, targetHolder);
      }
      return source;
    }

    if (compatibleElementClassLoaders(source, targetHolder)) {
      return source;
    }

    List<?> target = createTargetList(source, targetHolder);
    // createTargetList returns the source when the member types match or resolving fails; the
    // elements are then left unconverted.
    if (target == source) {
      return source;
    }
    // Null elements come back null from convert and are still added, so the target keeps the
    // source's size and order.
    source.stream()
      .map(s -> convert(s, targetHolder, bean))
      .forEach(t -> add(target, t));
    return target;
  }

  @SuppressWarnings("unchecked")
  private static void add(List<?> target, Object element) {
    ((List<Object>)target).add(element);
  }

  private static List<?> createTargetList(List<?> source, IIvyScriptProjectClassLoaderHolder targetHolder) {
    try {
      if (source instanceof ch.veltavan.ivy.scripting.objects.List<?> ivyScriptList) {
        MetaType<?> sourceType = ivyScriptList.getMemberType();
        // The member type is resolved again by name in the target loader; equal types mean the
        // source list is already usable there.
        MetaType<?> targetType = MetaType.forName(sourceType.getName(), targetHolder.getClassLoader());
        if (sourceType.equals(targetType)) {
          return source;
        }
        return ch.veltavan.ivy.scripting.objects.List.create(targetType, source.size());
      }
      return new ArrayList<>(source.size());
    }
    catch (Exception ex) {
      LOGGER.warn("Cannot convert parameter of class ''{0}''", ex, source.getClass());
      return source;
    }
  }

  private static boolean compatibleElementClassLoaders(List<?> source,
          IIvyScriptProjectClassLoaderHolder targetHolder) {
    for (Object element : source) {
      // Null elements are skipped, since they need no class loader.
      if (element != null && !compatibleClassLoaders(element, targetHolder)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Needs targetHolder to have a parent and a grandparent. It checks, in order, the global holder,
   * the web app holder, the project itself and then its required projects, returning true on the
   * first match.
   */
  private static boolean compatibleClassLoaders(Object source, IIvyScriptProjectClassLoaderHolder targetHolder) {
    ClassLoader sourceCl = source.getClass().getClassLoader();
    IIvyScriptClassLoaderHolder webApp = targetHolder.getParent();
    IIvyScriptClassLoaderHolder global = targetHolder.getParent().getParent();
    if (global.isMyClassLoader(sourceCl)) {
      return true; // is ivy api
    }
    if (webApp.isMyClassLoader(sourceCl)) {
      return true; // is web app
    }
    if (targetHolder.isMyClassLoader(sourceCl)) {
      return true; // is this project
    }
    if (isRequiredClassLoader(sourceCl, targetHolder)) {
      return true; // is a required project
    }
    return false;
  }

  /**
   * @return can we assume that the given {@link ClassLoader} could be from a required callee project
   */
  private static boolean isRequiredClassLoader(ClassLoader sourceCl,
          IIvyScriptProjectClassLoaderHolder targetHolder) {
    // Direct requirements are checked first, then each one's own requirements recursively. With A
    // requiring B and B requiring C, a class from C fails A's direct check, and the recursive call
    // on B then matches C.
    for (IIvyScriptProjectClassLoaderHolder reqHolder : targetHolder.getRequiredClassLoaderHolders()) {
      if (reqHolder.isMyClassLoader(sourceCl)) {
        return true;
      }
    }
    for (IIvyScriptProjectClassLoaderHolder reqHolder : targetHolder.getRequiredClassLoaderHolders()) {
      if (isRequiredClassLoader(sourceCl, reqHolder)) {
        return true;
      }
    }
    return false;
  }

  private static Object convertEnum(Object source, ClassLoader targetCl) {
    // getDeclaringClass gives the enum type even for constants with their own bodies, whose
    // runtime class is an anonymous subclass.
    String sourceClassName = ((Enum<?>)source).getDeclaringClass().getName();
    try {
      Class<?> targetClass = getTargetClass(sourceClassName, targetCl);
      Object name = NAME_METHOD.invoke(source);
      // The same constant name is looked up in the target enum; a name missing there throws and
      // falls back to the source constant.
      return VALUE_OF_METHOD.invoke(null, targetClass, name);
    }
    catch (Exception ex) {
      LOGGER.warn("Cannot convert parameter of enum class ''{0}''", ex, sourceClassName);
      return source;
    }
  }

  private static Object createBeanAndCopyProperties(Object source, ClassLoader targetCl, BeanUtilsBean bean) {
    String sourceClassName = getSourceClassName(source);
    try {
      Class<?> targetClass = getTargetClass(sourceClassName, targetCl);
      // The target class must have an accessible no-argument constructor; otherwise the exception
      // path returns the source.
      Object target = targetClass.getDeclaredConstructor().newInstance();
      // Properties are copied from source into target; values without a standard converter go to
      // NestedParamConverter.
      bean.copyProperties(target, source);
      return target;
    }
    catch (Exception ex) {
      LOGGER.warn("Cannot convert parameter of class ''{0}''", ex, sourceClassName);
      return source;
    }
  }

  private static String getSourceClassName(Object source) {
    Class<?> sourceClass = source.getClass();
    return sourceClass.getName();
  }

  private static Class<?> getTargetClass(String className, ClassLoader targetCl) throws ClassNotFoundException {
    // Passing true runs the class's static initializers in the target loader.
    return Class.forName(className, true, targetCl);
  }

  /**
   * Lets the method references toCaller and toCallee be passed as a single-argument function.
   */
  private interface ParamConverter extends Function<Object, Object> {}

  /**
   * Falls back to the nested parameter converter for any class with no converter registered.
   */
  private final class ParamConvertBeanUtil extends ConvertUtilsBean {

    private final NestedParamConverter nestedConverter;

    private ParamConvertBeanUtil(ParamConverter paramConverter) {
      this.nestedConverter = new NestedParamConverter(paramConverter);
    }

    @Override
    public <T> Converter<T> lookup(Class<T> clazz) {
      // Converters registered for standard types take precedence over the nested converter.
      var converter = super.lookup(clazz);
      if (converter != null) {
        return converter;
      }

      @SuppressWarnings("unchecked")
      var castedConverter = (Converter<T>)nestedConverter;
      return castedConverter;
    }
  }

  private static final class NestedParamConverter implements Converter<Object> {

    private final ParamConverter paramConverter;

    private NestedParamConverter(ParamConverter paramConverter) {
      this.paramConverter = paramConverter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> R convert(Class<R> type, Object value) {
      // The requested type is ignored; whatever the direction's convert returns is cast to R.
      return (R)paramConverter.apply(value);
    }
  }
}
