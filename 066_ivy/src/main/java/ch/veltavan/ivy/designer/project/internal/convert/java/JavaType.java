/*
 * Extends the name-handling base Type with JDT helpers that build AST names, compare package and
 * simple names, and check whether a resolved type binding may be passed where this type is
 * expected. A binding is assignable in four cases: it is the null type and this type is not
 * primitive; its erasure has this qualified name; it boxes or unboxes to this type; or one of its
 * interfaces or superclasses is assignable, found by recursion.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import ch.veltavan.ivy.scripting.language.refactor.Type;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleType;

@SuppressWarnings("restriction")
class JavaType extends Type
{
  /**
   * Maps each primitive name to its wrapper and back, for example `int` to `java.lang.Integer` and
   * `java.lang.Integer` to `int`.
   */
  private final static Map<String, String> BOXES = Map.ofEntries(
          Map.entry(Boolean.TYPE.getName(), Boolean.class.getName()),
          Map.entry(Boolean.class.getName(), Boolean.TYPE.getName()),
          Map.entry(Character.TYPE.getName(), Character.class.getName()),
          Map.entry(Character.class.getName(), Character.TYPE.getName()),
          Map.entry(Byte.TYPE.getName(), Byte.class.getName()),
          Map.entry(Byte.class.getName(), Byte.TYPE.getName()),
          Map.entry(Short.TYPE.getName(), Short.class.getName()),
          Map.entry(Short.class.getName(), Short.TYPE.getName()),
          Map.entry(Integer.TYPE.getName(), Integer.class.getName()),
          Map.entry(Integer.class.getName(), Integer.TYPE.getName()),
          Map.entry(Long.TYPE.getName(), Long.class.getName()),
          Map.entry(Long.class.getName(), Long.TYPE.getName()),
          Map.entry(Float.TYPE.getName(), Float.class.getName()),
          Map.entry(Float.class.getName(), Float.TYPE.getName()),
          Map.entry(Double.TYPE.getName(), Double.class.getName()),
          Map.entry(Double.class.getName(), Double.TYPE.getName())
  );

  private final static List<String> PRIMITIVES = List.of(Boolean.TYPE.getName(),
          Character.TYPE.getName(), Byte.TYPE.getName(), Short.TYPE.getName(),
          Integer.TYPE.getName(), Long.TYPE.getName(), Float.TYPE.getName(), Double.TYPE.getName());

  JavaType(Class<?> type)
  {
    // Canonical names use dots for nested classes, such as `java.util.Map.Entry`, which is the
    // form JDT qualified names use.
    super(type.getCanonicalName());
  }

  JavaType(String name)
  {
    super(name);
  }

  Name toQualifiedName(AST ast)
  {
    return ast.newName(qualifiedName());
  }

  Name toSimpleName(AST ast)
  {
    return ast.newName(simpleName());
  }

  SimpleType toSimpleTypeWithQualifiedName(AST ast)
  {
    return ast.newSimpleType(toQualifiedName(ast));
  }

  boolean hasSamePackage(JavaType toType)
  {
    return packageName().equals(toType.packageName());
  }

  boolean hasSamePackage(Name packageName)
  {
    return packageName().equals(packageName.getFullyQualifiedName());
  }

  boolean hasSameSimpleName(JavaType toType)
  {
    return hasSimpleName(toType.simpleName());
  }

  public boolean hasSimpleName(Name simpleName)
  {
    return hasSimpleName(simpleName.getFullyQualifiedName());
  }

  boolean hasQualifiedName(Name typeName)
  {
    return hasQualifiedName(typeName.getFullyQualifiedName());
  }

  /**
   * For example, with this type `java.lang.CharSequence` and binding `String`, the name and box
   * checks fail but String's interfaces include CharSequence, so the result is true. The recursion
   * ends when getSuperclass returns null, because a null binding returns false.
   */
  boolean isAssignableFrom(ITypeBinding typeBinding)
  {
    if (typeBinding == null)
    {
      return false;
    }
    if (typeBinding.isNullType() && isReferenceType())
    {
      return true;
    }
    // Comparing the erasure lets a binding such as `List<String>` match the configured
    // `java.util.List`.
    if (hasQualifiedName(typeBinding.getErasure().getQualifiedName()))
    {
      return true;
    }
    // Covers boxing and unboxing: a binding `int` matches this type `java.lang.Integer`, and a
    // binding `java.lang.Integer` matches `int`.
    if (isBoxOf(typeBinding.getQualifiedName()))
    {
      return true;
    }
    for (var ifc : typeBinding.getInterfaces())
    {
      if (isAssignableFrom(ifc))
      {
        return true;
      }
    }
    return isAssignableFrom(typeBinding.getSuperclass());
  }

  /**
   * Any name outside the eight primitives counts as a reference type, including arrays, so a null
   * literal matches it.
   */
  private boolean isReferenceType()
  {
    return !isPrimitiveType();
  }

  private boolean isPrimitiveType()
  {
    return PRIMITIVES.contains(qualifiedName());
  }

  private boolean isBoxOf(String qualifiedName)
  {
    String box = BOXES.get(qualifiedName);
    if (box == null)
    {
      return false;
    }
    return hasQualifiedName(box);
  }

}
