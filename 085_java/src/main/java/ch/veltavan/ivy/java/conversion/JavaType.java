/*
 * Wraps a type name with helpers that build JDT name and type nodes for it, and that test whether
 * a JDT type binding denotes this type or can be assigned to it. Matching compares qualified names
 * on the erased binding, so a parameterized binding such as List<String> matches the plain List
 * name. Assignability also walks interfaces and superclasses recursively, and it treats a
 * primitive and its wrapper as interchangeable through the BOXES table.
 */
package ch.veltavan.ivy.java.conversion;

import ch.veltavan.ivy.scripting.language.refactor.Type;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleType;

class JavaType extends Type {

  /**
   * Pairs each primitive name with its wrapper class name in both directions, e.g. "int" to
   * "java.lang.Integer" and "java.lang.Integer" to "int", so a lookup works whichever side the
   * binding is on.
   */
  private static final Map<String, String> BOXES = Map.ofEntries(
          Map.entry(boolean.class.getName(), Boolean.class.getName()),
          Map.entry(Boolean.class.getName(), boolean.class.getName()),
          Map.entry(char.class.getName(), Character.class.getName()),
          Map.entry(Character.class.getName(), char.class.getName()),
          Map.entry(byte.class.getName(), Byte.class.getName()),
          Map.entry(Byte.class.getName(), byte.class.getName()),
          Map.entry(short.class.getName(), Short.class.getName()),
          Map.entry(Short.class.getName(), short.class.getName()),
          Map.entry(int.class.getName(), Integer.class.getName()),
          Map.entry(Integer.class.getName(), int.class.getName()),
          Map.entry(long.class.getName(), Long.class.getName()),
          Map.entry(Long.class.getName(), long.class.getName()),
          Map.entry(float.class.getName(), Float.class.getName()),
          Map.entry(Float.class.getName(), float.class.getName()),
          Map.entry(double.class.getName(), Double.class.getName()),
          Map.entry(Double.class.getName(), double.class.getName())
  );

  private static final List<String> PRIMITIVES = List.of(
      boolean.class.getName(),
      char.class.getName(),
      byte.class.getName(),
      short.class.getName(),
      int.class.getName(),
      long.class.getName(),
      float.class.getName(),
      double.class.getName()
  );

  /**
   * Uses the canonical name, so a nested class is written with dots (Outer.Inner) instead of the
   * binary name's dollar sign, and a primitive class such as int.class gives "int".
   */
  JavaType(Class<?> type) {
    super(type.getCanonicalName());
  }

  JavaType(String name) {
    super(name);
  }

  Name toQualifiedName(AST ast) {
    return ast.newName(qualifiedName());
  }

  Name toSimpleName(AST ast) {
    return ast.newName(simpleName());
  }

  SimpleType toSimpleTypeWithQualifiedName(AST ast) {
    return ast.newSimpleType(toQualifiedName(ast));
  }

  boolean hasSamePackage(JavaType toType) {
    return packageName().equals(toType.packageName());
  }

  boolean hasSamePackage(Name packageName) {
    return packageName().equals(packageName.getFullyQualifiedName());
  }

  boolean hasSameSimpleName(JavaType toType) {
    return hasSimpleName(toType.simpleName());
  }

  public boolean hasSimpleName(Name simpleName) {
    return hasSimpleName(simpleName.getFullyQualifiedName());
  }

  boolean hasQualifiedName(Name typeName) {
    return hasQualifiedName(typeName.getFullyQualifiedName());
  }

  boolean isAssignableFrom(ITypeBinding typeBinding) {
    if (typeBinding == null) {
      return false;
    }
    // The binding of the null literal is assignable to every type except the primitives listed in
    // PRIMITIVES.
    if (typeBinding.isNullType() && isReferenceType()) {
      return true;
    }
    if (hasQualifiedName(typeBinding.getErasure().getQualifiedName())) {
      return true;
    }
    // Uses the unerased name; e.g. with this type java.lang.Long and a binding of long, BOXES
    // yields java.lang.Long, so the method answers true.
    if (isBoxOf(typeBinding.getQualifiedName())) {
      return true;
    }
    for (ITypeBinding ifc : typeBinding.getInterfaces()) {
      if (isAssignableFrom(ifc)) {
        return true;
      }
    }
    // Recursion ends when getSuperclass returns null, as JDT does for java.lang.Object, interfaces
    // and primitives; the null check at the top then returns false.
    var superClassBinding = typeBinding.getSuperclass();
    return isAssignableFrom(superClassBinding);
  }

  public boolean isType(ITypeBinding binding) {
    if (binding == null) {
      return false;
    }
    // A recovered binding stands for a type the parser could not resolve, so only its simple name
    // is usable, and it is matched against either form of this type's name.
    if (binding.isRecovered()) {
      var typeName = binding.getName();
      return hasQualifiedOrSimpleName(typeName);
    }
    var typeName = binding.getErasure().getQualifiedName();
    return hasQualifiedName(typeName);
  }

  private boolean isReferenceType() {
    return !isPrimitiveType();
  }

  private boolean isPrimitiveType() {
    return PRIMITIVES.contains(qualifiedName());
  }

  private boolean isBoxOf(String qualifiedName) {
    var box = BOXES.get(qualifiedName);
    if (box == null) {
      return false;
    }
    return hasQualifiedName(box);
  }

}
