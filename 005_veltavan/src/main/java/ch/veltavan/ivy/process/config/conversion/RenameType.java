/*
 * Renames one type in process files. Qualified type references equal to the old name are replaced
 * in refactorType, and script code is rewritten by a type-rename refactorer. The pre-check
 * searches for the simple name, so imports and qualified uses both make a file qualify.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;
import ch.veltavan.ivy.scripting.language.refactor.MissingTypeStrategy;

import java.util.regex.Pattern;

final class RenameType extends SearchAndEditScript
{
  private final JavaType fromType;
  private final JavaType toType;

  RenameType(JavaRefactorings.RenameTypeRefactoring renameType)
  {
    this(new JavaType(renameType.from()), new JavaType(renameType.to()));
  }

  private RenameType(JavaType fromType, JavaType toType)
  {
    // The simple name is matched as a whole word. Person matches in a.Person or new Person(), but
    // not in PersonList.
    super("Rename " + fromType + " to " + toType, "\\b"+Pattern.quote(fromType.simpleName())+"\\b");
    this.fromType = fromType;
    this.toType = toType;
  }

  @Override
  public QualifiedType refactorType(QualifiedType type)
  {
    // Only an exact qualified-name match is replaced, so a type with the same simple name in
    // another package stays unchanged.
    if (fromType.hasQualifiedName(type))
    {
      changed();
      return toType.toQualifiedName();
    }
    return type;
  }

  @Override
  protected IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine, MissingTypeStrategy missingTypes)
  {
    // Both names are passed fully qualified, so the refactorer works on resolved types rather than
    // on text.
    return IvyScriptRefactorer.renameType(engine, fromType.qualifiedName(), toType.qualifiedName(), missingTypes);
  }
}
