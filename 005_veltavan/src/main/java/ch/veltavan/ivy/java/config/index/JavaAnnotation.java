package ch.veltavan.ivy.java.config.index;

import java.lang.annotation.Target;
import java.util.List;
import java.util.Optional;

/**
 * An annotation usage read from an index. Values are typed only by the caller's expected type, so
 * a wrong guess fails only where the value is used.
 */
public interface JavaAnnotation {

  /**
   * Shared names for lookups through JavaAnnotations, so they are not built again at each call.
   */
  public static final JavaClassName DEPRECATED = JavaClassName.ofClass(Deprecated.class);
  public static final JavaClassName TARGET = JavaClassName.ofClass(Target.class);

  /**
   * The annotation class
   *
   * @return annotation type
   */
  default JavaClassName className() {
    // Derived from type(), so implementations only have to supply type().
    return type().className();
  }

  /**
   * The annotation class
   *
   * @return annotation type
   */
  JavaClassInfo type();

  /**
   * The value of the parameter with name 'value'
   *
   * @param <T> expected parameter type
   * @return value of the parameter
   */
  <T> T value();

  /**
   * The value of the parameter with name
   *
   * @param <T>           expected parameter type
   * @param parameterName the name of the parameter
   * @return value of the parameter
   */
  <T> T parameterValue(String parameterName);

  /**
   * The value of the parameter
   *
   * @param <T>           expected parameter type
   * @param parameterName the name of the parameter
   * @param clazz         expected parameter type
   * @return value of the parameter
   */
  <T extends Enum<T>> T parameterEnumValue(String parameterName, Class<T> clazz);

  /**
   * @return all possible parameters
   */
  List<JavaAnnotationParameter> parameters();

  /**
   * A parameter defined on the annotation with the given name
   *
   * @param name of the parameter
   * @return then parameter if defined
   */
  Optional<JavaAnnotationParameter> parameter(String name);

}
