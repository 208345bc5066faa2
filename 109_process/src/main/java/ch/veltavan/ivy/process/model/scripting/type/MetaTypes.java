/*
 * Holds two static lookup tables between simple and fully qualified type names for a fixed set of
 * Java and scripting types, filled once by the static initializer. Each registration goes through
 * the two-argument addType, which writes both directions, and the public lookups return their
 * input when a name is not registered.
 */
package ch.veltavan.ivy.process.model.scripting.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MetaTypes {

  /**
   * Keyed by simple name, e.g. "Integer" to "java.lang.Integer"; a later put with the same key
   * replaces the earlier value.
   */
  private static final Map<String, String> SIMPLE_TO_QUALIFIED = new HashMap<>();
  private static final Map<String, String> QUALIFIED_TO_SIMPLE = new HashMap<>();

  static {
    addType(BigInteger.class);
    addType(BigDecimal.class);
    // For names given as text, the simple name is the part after the last dot, e.g.
    // "ch.veltavan.ivy.scripting.objects.Date" gives "Date".
    addType("ch.veltavan.ivy.scripting.objects.Date");
    addType("ch.veltavan.ivy.scripting.objects.DateTime");
    addType("ch.veltavan.ivy.scripting.objects.Time");
    addType("ch.veltavan.ivy.scripting.objects.Duration");
    addType("ch.veltavan.ivy.scripting.objects.Record");
    addType("ch.veltavan.ivy.scripting.objects.Recordset");
    addType("ch.veltavan.ivy.scripting.objects.Tree");
    addType("ch.veltavan.ivy.scripting.objects.Binary");
    addType("ch.veltavan.ivy.scripting.objects.Xml");
    addType("ch.veltavan.ivy.scripting.objects.List");
    addType("ch.veltavan.ivy.scripting.objects.Tuple");
    addType("ch.veltavan.ivy.scripting.objects.File");
    addType("ch.veltavan.ivy.scripting.objects.CompositeObject");
    addType("ch.veltavan.ivy.scripting.objects.BusinessDuration");
    addType(String.class);

    addType(Number.class);
    addType(Object.class);
    addType(Boolean.class);
    addType(Byte.class);
    addType(Character.class);
    addType(Short.class);
    addType(Integer.class);
    addType(Long.class);
    addType(Float.class);
    addType(Double.class);
    addType(BigInteger.class);
    addType(BigDecimal.class);

    addType(Class.class);
    addType(Error.class);
    addType(Exception.class);
    addType(Math.class);
    addType(Throwable.class);
    addType(System.class);  
  }
  
  /**
   * Takes both names from the Class, so String.class registers "String" and "java.lang.String".
   */
  private static void addType(Class<?> type) {
    addType(type.getSimpleName(), type.getName());
  }

  private static void addType(String qualifiedTypeName) {
    String simpleName = StringUtils.substringAfterLast(qualifiedTypeName, ".");
    addType(simpleName, qualifiedTypeName);
  }
  
  /**
   * Both maps are written together so the two public lookups stay inverse to each other for every
   * registered pair.
   */
  private static void addType(String simpleName, String typeName) {
    SIMPLE_TO_QUALIFIED.put(simpleName, typeName);
    QUALIFIED_TO_SIMPLE.put(typeName, simpleName);
  }
  
  /**
   * Names that are not registered, such as "java.util.Map", are returned unchanged rather than
   * null.
   */
  public static String toSimplifiedName(String qualifiedName) {
    return QUALIFIED_TO_SIMPLE.getOrDefault(qualifiedName, qualifiedName);
  }

  /**
   * Same fallback in the other direction: an unregistered "Foo" comes back as "Foo".
   */
  public static String toQualifiedName(String simpleName) {
    return SIMPLE_TO_QUALIFIED.getOrDefault(simpleName, simpleName);
  }

}
