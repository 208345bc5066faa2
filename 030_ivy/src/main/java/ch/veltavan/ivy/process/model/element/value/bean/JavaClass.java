/*
 * Wraps a class name string as a value object; EMPTY holds the empty name, which isEmpty reports
 * as unset.
 */
package ch.veltavan.ivy.process.model.element.value.bean;

import ch.veltavan.ivy.model.SimpleValueObject;

/**
 * A valid Java class name
 */
public class JavaClass extends SimpleValueObject<String>
{
  /**
   * A unconfigured name
   */
  public static final JavaClass EMPTY = new JavaClass("");
  
  /**
   * Takes the name from Class.getName, so nested classes use the binary form with a dollar sign.
   */
  public JavaClass(Class<?> clazz)
  {
    this(clazz.getName());
  }

  public JavaClass(String className)
  {
    super(className);
  }

  public String getClassName()
  {
    return getValue();
  }

  public String className()
  {
    return getValue();
  }

  public boolean isEmpty()
  {
    return getValue().isEmpty();
  }
}
