/*
 * Adds comparisons used by the process refactorings to the scripting Type: equality of package or
 * simple name and match against a QualifiedType or a JDT Name.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.language.refactor.Type;

import org.eclipse.jdt.core.dom.Name;

final class JavaType extends Type
{
  JavaType(java.lang.Class<?> type)
  {
    // getCanonicalName yields dotted names for nested classes and null for local or anonymous
    // classes.
    super(type.getCanonicalName());
  }
  
  JavaType(String name)
  {
    super(name);
  }
  
  QualifiedType toQualifiedName()
  {
    return new QualifiedType(qualifiedName());
  }
  
  boolean hasSamePackage(JavaType toType)
  {
    return packageName().equals(toType.packageName());
  }

  boolean hasSameSimpleName(JavaType toType)
  {
    return hasSimpleName(toType.simpleName());
  }

  boolean hasSimpleName(Name simpleName)
  {
    // For a JDT SimpleName the fully qualified name is just its identifier.
    return hasSimpleName(simpleName.getFullyQualifiedName());
  }

  boolean hasQualifiedName(QualifiedType type)
  {
    // Compares against the raw type of the QualifiedType.
    return hasQualifiedName(type.getRawType());
  }
}
