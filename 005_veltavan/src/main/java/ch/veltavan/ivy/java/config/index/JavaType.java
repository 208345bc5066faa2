package ch.veltavan.ivy.java.config.index;

import ch.veltavan.ivy.java.config.index.impl.JavaClassInfoImpl;
import ch.veltavan.ivy.java.config.index.impl.JavaGenericArrayTypeImpl;
import ch.veltavan.ivy.java.config.index.impl.JavaParameterizedTypeImpl;
import ch.veltavan.ivy.java.config.index.impl.JavaTypeVariableImpl;
import ch.veltavan.ivy.java.config.index.impl.JavaWildcardTypeImpl;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Sealed to these five kinds, which mirror the reflection Type variants that of() maps.
 */
public sealed interface JavaType permits
        JavaTypeVariable, JavaClassInfo, JavaWildcardType,
        JavaParameterizedType, JavaGenericArrayType {

  /**
   * @return the name of this type for a variable, methods etc.
   */
  String name();

  /**
   * @param type from java native reflection info
   * @return wrapped java type in known java type interfaces
   */
  public static JavaType of(Type type) {
    return switch (type) {
      // A null input returns null instead of the NullPointerException a pattern switch throws for
      // null.
      case null -> null;
      case GenericArrayType gat -> new JavaGenericArrayTypeImpl(gat);
      case ParameterizedType pt -> new JavaParameterizedTypeImpl(pt);
      case TypeVariable<?> tv -> new JavaTypeVariableImpl(tv);
      case WildcardType wt -> new JavaWildcardTypeImpl(wt);
      // Plain classes, including primitives and non-generic arrays such as String[], become class
      // infos.
      case Class<?> cl -> new JavaClassInfoImpl(cl);
      // Reached only for Type implementations that are none of these four reflection interfaces
      // and not a Class.
      default -> throw new IllegalArgumentException("Unkown Type: " + type);
    };
  }
}
