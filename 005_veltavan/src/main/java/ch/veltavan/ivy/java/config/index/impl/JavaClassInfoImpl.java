/*
 * A reflection view of one loaded Class that answers type questions and wraps members, annotations
 * and generic types in the sibling wrappers. isAssignableFrom compares loaded classes, reloading a
 * foreign JavaClassInfo by name through this class's loader. isAssignableTo compares names only,
 * against the class itself, its superclass chain and all its interfaces. Equality and hash follow
 * the wrapped Class, so one name loaded by two class loaders gives two unequal objects.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaField;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaTypeVariable;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;

public class JavaClassInfoImpl implements JavaClassInfo {

  private final Class<?> clazz;

  public JavaClassInfoImpl(Class<?> target) {
    this.clazz = target;
  }

  @Override
  public String name() {
    return clazz.getName();
  }

  @Override
  public JavaClassName className() {
    return JavaClassName.ofClass(clazz);
  }

  @Override
  public boolean hasDefaultConstructor() {
    try {
      // getConstructor finds only a public no-argument constructor, so a private or protected one
      // counts as absent.
      clazz.getConstructor();
    } catch (NoSuchMethodException ex) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isPublic() {
    return Modifier.isPublic(clazz.getModifiers());
  }

  @Override
  public boolean isAnnotation() {
    return clazz.isAnnotation();
  }

  @Override
  public boolean implementsInterface(JavaClassName interfaceName) {
    // getAllInterfaces also returns interfaces of superclasses and superinterfaces, and matching
    // is by name, so it works across class loaders.
    return ClassUtils.getAllInterfaces(clazz).stream()
            .map(Class::getName)
            .map(JavaClassName::of)
            .anyMatch(interfaceName::equals);
  }

  @Override
  public boolean isArray() {
    return clazz.isArray();
  }

  @Override
  public boolean isPrimitive() {
    return clazz.isPrimitive();
  }

  @Override
  public <T> Optional<T> newInstance(Class<T> expectedType) {
    // Checked before construction, so a class of the wrong type is never instantiated.
    if (!expectedType.isAssignableFrom(clazz)) {
      return Optional.empty();
    }
    try {
      // getDeclaredConstructor also sees non-public constructors, but any failure (no such
      // constructor, abstract class, inaccessible constructor or an exception in the constructor)
      // ends in an empty Optional.
      var instance = clazz.getDeclaredConstructor().newInstance();
      return Optional.of(expectedType.cast(instance));
    } catch (Exception ex) {
      return Optional.empty();
    }
  }

  @Override
  public boolean isAssignableFrom(JavaClassInfo type) {
    if (type instanceof JavaClassInfoImpl other) {
      return clazz.isAssignableFrom(other.clazz);
    }
    try {
      // For bootstrap classes this is null, and Class.forName then searches the bootstrap loader.
      var classLoader = clazz.getClassLoader();
      var loaded = Class.forName(type.name(), false, classLoader);
      return clazz.isAssignableFrom(loaded);
    } catch (ClassNotFoundException ex) {
      return false;
    }
  }

  @Override
  public boolean isAssignableTo(JavaClassName className) {
    // Each check compares names, so a class loaded by another loader still matches.
    if (is(className)) {
      return true;
    }
    if (extendsClass(className)) {
      return true;
    }
    if (implementsInterface(className)) {
      return true;
    }
    return false;
  }

  /**
   * Walks getSuperclass until it returns null; for interfaces and primitives the loop ends at
   * once, because they have no superclass.
   */
  private boolean extendsClass(JavaClassName className) {
    JavaClassInfoImpl superClass = superClass();
    while (superClass != null) {
      if (superClass.is(className)) {
        return true;
      }
      superClass = superClass.superClass();
    }
    return false;
  }

  @Override
  public JavaClassInfo componentType() {
    var component = clazz.getComponentType();
    // getComponentType is null for non-array classes, so null is passed through rather than
    // wrapped.
    return component == null ? null : new JavaClassInfoImpl(component);
  }

  @Override
  public JavaClassInfo arrayType() {
    // Example: String gives String[]; Class.arrayType throws UnsupportedOperationException for
    // void.
    return new JavaClassInfoImpl(clazz.arrayType());
  }

  @Override
  public JavaAnnotations annotations() {
    return new JavaAnnotationsImpl(clazz);
  }

  @Override
  public List<JavaMethod> methods() {
    // getMethods returns public methods, including inherited ones; declaredMethods below returns
    // methods of every visibility declared in this class only.
    return Arrays.stream(clazz.getMethods())
            .map(JavaMethodImpl::new)
            .map(JavaMethod.class::cast)
            .toList();
  }

  @Override
  public List<JavaMethod> declaredMethods() {
    return Arrays.stream(clazz.getDeclaredMethods())
            .map(JavaMethodImpl::new)
            .map(JavaMethod.class::cast)
            .toList();
  }

  @Override
  public JavaMethod method(String name) {
    try {
      // Finds only a public method with no parameters, so overloads taking arguments are not
      // matched; null signals no match.
      return new JavaMethodImpl(clazz.getMethod(name));
    } catch (NoSuchMethodException ex) {
      return null;
    }
  }

  @Override
  public List<JavaField> fields() {
    // Only fields declared in this class, of any visibility; inherited fields are not included.
    return Arrays.stream(clazz.getDeclaredFields())
            .map(JavaFieldImpl::new)
            .map(JavaField.class::cast)
            .toList();
  }

  @Override
  public JavaClassInfo parentType() {
    // Null for Object, interfaces, primitives and void.
    var parent = clazz.getSuperclass();
    return parent == null ? null : new JavaClassInfoImpl(parent);
  }

  @Override
  public List<JavaClassInfo> interfaces() {
    return Arrays.stream(clazz.getInterfaces())
            .map(JavaClassInfoImpl::new)
            .map(JavaClassInfo.class::cast)
            .toList();
  }

  @Override
  public List<JavaTypeVariable> typeParameters() {
    return Arrays.stream(clazz.getTypeParameters())
            .map(JavaTypeVariableImpl::new)
            .map(JavaTypeVariable.class::cast)
            .toList();
  }

  @Override
  public JavaType genericSuperType() {
    return JavaType.of(clazz.getGenericSuperclass());
  }

  private JavaClassInfoImpl superClass() {
    var superClass = clazz.getSuperclass();
    if (superClass == null) {
      return null;
    }
    return new JavaClassInfoImpl(superClass);
  }

  @Override
  public List<JavaType> genericInterfaces() {
    return Arrays.stream(clazz.getGenericInterfaces())
            .map(JavaType::of)
            .toList();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof JavaClassInfoImpl other) {
      return this.clazz.equals(other.clazz);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return clazz.hashCode();
  }

  @Override
  public String toString() {
    return "JavaClassInfo [" + clazz.getName() + "]";
  }

}
