/*
 * Adapts the scripting refactor Type to Java sources: it is built from a Class or a name string,
 * and offers comparisons against another JavaType, a JDT Name or a QualifiedType.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.language.refactor.Type;

import org.eclipse.jdt.core.dom.Name;

final class JavaType extends Type
{

  JavaType(Class<?> type)
  {
    // The canonical name uses dots for nested classes, such as a.B.C rather than a.B$C.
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
    // The Name's fully qualified name is passed on as the simple name to compare.
    return hasSimpleName(simpleName.getFullyQualifiedName());
  }

  boolean hasQualifiedName(QualifiedType type)
  {
    return hasQualifiedName(type.getRawType());
  }

}
