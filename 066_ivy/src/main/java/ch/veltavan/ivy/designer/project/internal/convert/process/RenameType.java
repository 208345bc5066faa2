/*
 * Renames one Java type in process scripts and in QualifiedType values of the process model. The
 * regex filter matches the simple name of the old type.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;

import java.util.regex.Pattern;

final class RenameType extends SearchAndEditScript
{
  private final JavaType fromType;
  private final JavaType toType;

  RenameType(JavaRefactorings.RenameTypeRefactoring refactoring)
  {
    this(new JavaType(refactoring.from()), new JavaType(refactoring.to()));
  }

  private RenameType(JavaType fromType, JavaType toType)
  {
    // Word boundaries make Foo match in "a.Foo" and "Foo(" but not in "FooBar".
    super("Rename " + fromType + " to " + toType, "\\b" + Pattern.quote(fromType.simpleName()) + "\\b");
    this.fromType = fromType;
    this.toType = toType;
  }
  
  public QualifiedType refactorType(QualifiedType type)
  {
    // Compares the type's raw name with the full qualified name of the old type; a different
    // package with the same simple name is left unchanged.
    if (fromType.hasQualifiedName(type))
    {
      // Called only when a replacement happens, before returning the new type.
      changed();
      return toType.toQualifiedName();
    }
    return type;
  }
  
  @Override
  protected IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine, String[] qualifiedNames)
  {
    // The given qualified names are passed through to the refactorer unchanged.
    return IvyScriptRefactorer.renameType(engine, fromType.qualifiedName(), toType.qualifiedName(), qualifiedNames);
  }
}
