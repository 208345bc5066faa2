package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaParameterizedType;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaTypeVariable;
import ch.veltavan.ivy.java.config.index.JavaWildcardType;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.BeanPropertyField;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyJavaField;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GenericTypeParameterResolver {

  /**
   * Resolves the generic type parameter of a field specified by a dot-separated
   * field path starting with "data." (e.g. "data.field.subfield").
   *
   * <h2>Examples</h2>
   * <ul>
   * <li>class MyClass { List<String> field; }</li>
   * <li>"data.field" → resolves to "String"</li>  <br>
   * <li>"MyDataClass.field" → IllegalArgumentException (wrong root notation)</li>
   * </ul>
   *
   *
   * @param ivyClass     The top-level class on which to apply the field path.
   * @param fieldString  A string starting with "data." and followed by a
   *                     dot-separated field path (e.g. "data.nested.field").
   * @return The simple name of the generic type parameter or "" if it cannot be determined.
   */
  public static String resolve(IIvyClass<?> ivyClass, String fieldString) {
    var finalField = resolveChainedField(ivyClass, fieldString);
    return resolve(finalField);
  }

  /**
   * Returns the name of the first generic parameter of the field's declared type. Returns "" when
   * the field has no such parameter or it cannot be resolved.
   */
  public static String resolve(IIvyField field) {
    var genericType = getGenericTypeOf(field);
    var type = findGenericParameterForType(genericType);
    // null means either this attribute has no generic parameter; or could not resolve that one;
    if (type == null) {
      return "";
    }
    return type.name();
  }

  /**
   * Only a bean property with a Java getter and a plain Java field carry generic type information.
   * Any other field kind gives null.
   */
  public static JavaType getGenericTypeOf(IIvyField finalField) {
    return switch (finalField) {
      case BeanPropertyField propertyField -> {
        IIvyMethod genericMethod = propertyField.getGetMethod();
        if ((genericMethod instanceof IIvyJavaMethod javaMethod)) {
          yield JavaType.of(javaMethod.getJavaMethod().getGenericReturnType());
        }
        yield null;
      }
      case IvyJavaField javaField ->
          JavaType.of(javaField.getJavaField().getGenericType());
      default -> null;
    };
  }

  /**
   * Only the first type argument is ever used, so Map<String, Integer> yields String. A type
   * variable yields its first bound. A class yields its first type parameter, or else goes on to
   * its generic supertype.
   */
  public static JavaType findGenericParameterForType(JavaType genericType) {
    if (genericType == null) {
      return null;
    }
    return switch (genericType) {
      case JavaParameterizedType pt -> findParamForParameterizedType(pt);
      case JavaTypeVariable tv -> findParamForTypeVariable(tv); // use its first bound
      case JavaClassInfo cl -> findParamForClass(cl);
      default -> null; // all other: has no parameter
    };
  }

  private static JavaType findParamForParameterizedType(JavaParameterizedType pt) {
    List<JavaType> typeArgs = pt.typeArguments();
    if (typeArgs == null || typeArgs.isEmpty()) {
      return null;
    }
    var typeArg = typeArgs.get(0);
    // Wildcard: fall back to the raw type; third party stuff: give up and just return the type itself
    return switch(typeArg) {
      // A wildcard argument such as List<?> falls back to the raw type. If that type declares type
      // parameters, this yields the first bound of the first one.
      case JavaWildcardType wildcard -> findGenericParameterForType(pt.rawType());
      case JavaTypeVariable tv -> findParamForTypeVariable(tv);
      default -> typeArg;
    };
  }

  private static JavaType findParamForTypeVariable(JavaTypeVariable tv) {
    List<JavaType> bounds = tv.bounds();
    return ((bounds == null) || bounds.isEmpty()) ? null : bounds.get(0);
  }

  private static JavaType findParamForClass(JavaClassInfo cl) {
    var params = cl.typeParameters();
    if (params != null && !params.isEmpty()) {
      JavaTypeVariable tv = params.get(0);
      return findGenericParameterForType(tv);
    }
    // A class without type parameters is resolved through its supertype. For example, class Names
    // extends ArrayList<String> resolves to String.
    var parent = cl.genericSuperType(); // parent class
    if (parent != null) {
      return findGenericParameterForType(parent);
    }
    return null;
  }

  /**
   * Resolves a chained field path starting with "data."
   *
   * <h2>Examples</h2>
   * <ul>
   * <li>"data.field" → resolves root field.</li>  <br>
   * <li>"MyDataClass.field" → error (wrong root notation)</li>
   * </ul>
   *
   * @throws IllegalArgumentException if the path does not start with "data."
   */
  public static IIvyField resolveChainedField(IIvyClass<?> rootClass, String dataClassField) {
    // The path must start with "data.". A null path throws NullPointerException here.
    if (!dataClassField.startsWith("data.")) {
      throw new IllegalArgumentException(
          "Invalid dataClassField format: " + dataClassField);
    }

    String fieldPath = StringUtils.substringAfter(dataClassField, "data.");

    // "data.a.b" gives the parts [a, b]. Plain "data." gives one empty part, which is then looked
    // up as a field name.
    String[] parts = fieldPath.split("\\.");
    IIvyClass<?> currentClass = rootClass;
    IIvyField finalField = null;

    for (String part : parts) {
      finalField = currentClass.getField(part);
      if (finalField == null) {
        throw new IllegalArgumentException(
            "Field not found: " + part + " in class " + currentClass.getName());
      }
      // Each step moves into the declared type of the field just found, so b is looked up on a's
      // type.
      currentClass = finalField.getType();
    }
    // This is reached when split returns no parts. For example, "data.." leaves ".", and splitting
    // "." gives an empty array.
    if (finalField == null) {
      throw new IllegalStateException(
          "Could not resolve final field for: " + dataClassField);
    }
    return finalField;
  }
}
