package ch.veltavan.ivy.java.config.index;

import ch.veltavan.ivy.java.config.index.impl.JavaClassNameImpl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Identifies a class in an index.
 * 
 * This similar {@code org.jboss.jandex.ClassInfo}
 *
 */
public interface JavaClassName {

  /**
   * All constants come from Class.getName(). Primitives therefore carry keyword names such as
   * "int" and "void", and boxed types carry full names such as "java.lang.Integer".
   */
  public static final JavaClassName PRIMITIVE_VOID = ofClass(void.class);
  public static final JavaClassName OBJECT = ofClass(Object.class);
  public static final JavaClassName STRING = ofClass(String.class);
  public static final JavaClassName NUMBER = ofClass(Number.class);

  /**
   * A boxed type and its primitive have different names, so BOOLEAN and PRIMITIVE_BOOLEAN never
   * match each other.
   */
  public static final JavaClassName BOOLEAN = ofClass(Boolean.class);
  public static final JavaClassName PRIMITIVE_BOOLEAN = ofClass(boolean.class);

  public static final JavaClassName BYTE = ofClass(Byte.class);
  public static final JavaClassName PRIMITIVE_BYTE = ofClass(byte.class);

  public static final JavaClassName SHORT = ofClass(Short.class);
  public static final JavaClassName PRIMITIVE_SHORT = ofClass(short.class);

  public static final JavaClassName INTEGER = ofClass(Integer.class);
  public static final JavaClassName PRIMITIVE_INT = ofClass(int.class);

  public static final JavaClassName LONG = ofClass(Long.class);
  public static final JavaClassName PRIMITIVE_LONG = ofClass(long.class);

  public static final JavaClassName FLOAT = ofClass(Float.class);
  public static final JavaClassName PRIMITIVE_FLOAT = ofClass(float.class);
  public static final JavaClassName DOUBLE = ofClass(Double.class);
  public static final JavaClassName PRIMITIVE_DOUBLE = ofClass(double.class);

  public static final JavaClassName CHARACTER = ofClass(Character.class);
  public static final JavaClassName PRIMITIVE_CHAR = ofClass(char.class);

  public static final JavaClassName COLLECTION = ofClass(Collection.class);
  public static final JavaClassName LIST = ofClass(List.class);
  public static final JavaClassName MAP = ofClass(Map.class);
  /**
   * Nested classes use the binary name with '$', so this name is "java.util.Map$Entry".
   */
  public static final JavaClassName MAP_ENTRY = ofClass(Map.Entry.class);
  public static final JavaClassName SET = ofClass(Set.class);

  public static final JavaClassName BIG_INTEGER = ofClass(BigInteger.class);
  public static final JavaClassName BIG_DECIMAL = ofClass(BigDecimal.class);

  /**
   * These are the java.sql types, not java.util.Date.
   */
  public static final JavaClassName SQL_DATE = ofClass(Date.class);
  public static final JavaClassName SQL_TIME = ofClass(Time.class);
  public static final JavaClassName SQL_TIMESTAMP = ofClass(Timestamp.class);

  /**
   * @return the full qualified name of the class e.g. "java.util.List"
   */
  String fullQualifiedName();

  /**
   * The simple java class name without package info e.g. a class
   * {@code my.Inner.ClassName}
   * would be reduced to {@code ClassName} here.
   *
   * @return the class name without package alias
   */
  String simpleName();

  /**
   * @return the package of the class - an empty string for default package
   */
  String packageName();

  /**
   * The class name from a normal java class
   *
   * @param c to get the name of
   * @return class name of the class
   */
  static JavaClassName ofClass(Class<?> c) {
    // Uses the binary name: a nested class gives "a.B$C", and an array gives a descriptor such as
    // "[Ljava.lang.String;".
    return of(c.getName());
  }

  /**
   * Creates a new class name value object
   *
   * @param fullQualifiedName of the class.
   * @return class name of the class
   */
  static JavaClassName of(String fullQualifiedName) {
    // Creates a new value object on every call.
    return new JavaClassNameImpl(fullQualifiedName);
  }

  /**
   * Resolves this class name from the index.
   * Fails if the class was not found in the index
   *
   * @param index to resolve from
   * @return info about the class
   */
  JavaClassInfo resolveOrThrow(JavaIndex index);

  /**
   * Resolves this class name from the index.
   *
   * @param index   to resolve from
   * @param message detail message to be used in the event that a
   *                JavaIndexException will be thrown
   * @return info about the class
   * @throws JavaIndexException if the class was not found in the index
   */
  JavaClassInfo resolveOrThrow(JavaIndex index, String message);
}
