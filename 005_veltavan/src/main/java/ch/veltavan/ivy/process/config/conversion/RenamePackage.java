/*
 * Moves types from one package to another in process files. Qualified type references are
 * rewritten directly in refactorType, and script code is left to a package-rename refactorer. The
 * file pre-check uses the search pattern supplied with the refactoring.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;
import ch.veltavan.ivy.scripting.language.refactor.MissingTypeStrategy;
import ch.veltavan.ivy.scripting.language.refactor.Type;

final class RenamePackage extends SearchAndEditScript
{
  private final JavaRefactorings.RenamePackageRefactoring rename;

  RenamePackage(JavaRefactorings.RenamePackageRefactoring renamePackage)
  {
    super("Rename " + renamePackage.from() + " to " + renamePackage.to(), renamePackage.searchPattern());
    this.rename = renamePackage;
  }

  @Override
  public QualifiedType refactorType(QualifiedType type)
  {
    // The QualifiedType is wrapped in a Type to use its package-prefix test and its package
    // replacement.
    var oldType = new Type(type.fullQualifiedName());
    if (oldType.startsWithPackage(rename.from()))
    {
      // changed() is called only when a new type is returned, and an unaffected type is returned
      // as the same instance.
      changed();
      var newType = oldType.replacePackage(rename.from(), rename.to());
      return new QualifiedType(newType.qualifiedName());
    }
    return type;
  }

  @Override
  protected IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine, MissingTypeStrategy missingTypes)
  {
    return IvyScriptRefactorer.renamePackage(engine, rename.from(), rename.to(), missingTypes);
  }
}
