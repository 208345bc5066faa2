package ch.veltavan.ivy.java.config.index;

import java.util.List;

/**
 * A method read from an index. returnType() is the raw class, while genericReturnType() keeps type
 * variables and arguments.
 */
public interface JavaMethod extends JavaAnnotatable {

  /**
   * Gets the name of this method
   *
   * @return the name of this method
   */
  String name();

  /**
   * Return type of this method.
   *
   * @return the return type of this method
   */
  JavaClassInfo returnType();

  /**
   * Same as {@link java.lang.reflect.Method#getGenericReturnType()} - keeps generic type
   * info for a resolver to resolve.
   *
   * @return the generic return type - usually {@link JavaClassInfo} if
   *         not overriden
   */
  JavaType genericReturnType();

  /**
   * The parameters of the this method
   *
   * @return info about each parameter.
   */
  List<JavaParameter> parameters();

  /**
   * The method's own type variables, kept separate from the class's, e.g. [T] for "<T> T
   * first(List<T> list)".
   */
  List<JavaTypeVariable> typeParameters();

  /**
   * Determines if this is a synthetic only method, such as a $VALUES
   * method in enums or a ghost method
   *
   * @return true if this method is synthetic
   */
  boolean isSynthetic();

  /**
   * Determines if this method is a bridge method. Bridge methods can be the result
   * of overriding a generified method.
   *
   * @return true if this method is a bridge method
   */
  boolean isBridge();

  /**
   * @return true if the last parameters is an array that can be represented by
   *         multiple parameters when
   *         called
   */
  boolean isVarArgs();

  /**
   * Determines if this method is a static method
   *
   * @return true if this methods is static
   */
  boolean isStatic();

  /**
   * Gets the declaring class name
   *
   * @return the declaring class name
   */
  JavaClassInfo declaringClass();

}
