/*
 * Keeps a two-way lookup between short names and fully qualified names for a fixed set of Ivy
 * scripting types and common JDK types, filled once in the static block. A lookup returns its
 * input unchanged when the name is not registered, so callers can pass any name.
 */
package ch.veltavan.ivy.scripting.objects.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MetaTypes {
  /**
   * Keyed by simple name, so if two registered types share a simple name, the one added later
   * wins.
   */
  private static final Map<String, String> SIMPLE_TO_QUALIFIED = new HashMap<>();
  private static final Map<String, String> QUALIFIED_TO_SIMPLE = new HashMap<>();

  /**
   * Runs once at class load. Only this block writes to the maps, so they stay unchanged
   * afterwards.
   */
  static
  {
    // ivy
    addType(BigInteger.class);
    addType(BigDecimal.class);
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
    
    // java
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

  private static void addType(Class<?> type) {
    // Uses the class's own names, so BigDecimal maps to "java.math.BigDecimal".
    addType(type.getSimpleName(), type.getName());
  }
  
  private static void addType(String qualifiedTypeName) {
    // The simple name is the text after the last '.', so "ch.veltavan.ivy.scripting.objects.Tuple"
    // gives "Tuple".
    String simpleName = StringUtils.substringAfterLast(qualifiedTypeName, ".");
    addType(simpleName, qualifiedTypeName);
  }
  
  private static void addType(String simpleName, String typeName) {
    SIMPLE_TO_QUALIFIED.put(simpleName, typeName);
    QUALIFIED_TO_SIMPLE.put(typeName, simpleName);
  }

  public static String toSimplifiedName(String qualifiedName) {
    // Unknown names pass through: "java.util.Map" stays "java.util.Map", while "java.lang.String"
    // becomes "String". A generic name is never matched as a whole.
    return QUALIFIED_TO_SIMPLE.getOrDefault(qualifiedName, qualifiedName);
  }

  public static String toQualifiedName(String simpleName) {
    // "Integer" gives "java.lang.Integer", and "List" gives the Ivy List type, not java.util.List.
    return SIMPLE_TO_QUALIFIED.getOrDefault(simpleName, simpleName);
  }
}
