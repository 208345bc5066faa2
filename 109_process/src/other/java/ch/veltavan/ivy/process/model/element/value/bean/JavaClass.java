package ch.veltavan.ivy.process.model.element.value.bean;

/**
 * class simply containing the classes fully qualified name
 */
public record JavaClass(String className) {
  public static final JavaClass EMPTY = new JavaClass("");

  /**
   * Stores the name from Class.getName, so a nested class reads as Outer$Inner.
   */
  public JavaClass(Class<?> clazz) {
    this(clazz.getName());
  }

  public String getClassName() {
    return className;
  }

  public boolean isEmpty() {
    return className.isEmpty();
  }
}
