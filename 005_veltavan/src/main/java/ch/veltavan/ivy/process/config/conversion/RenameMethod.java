/*
 * Renames calls to one method of one type in process scripts. A quick text pattern finds files
 * that might call the method, and a script refactorer bound to the declaring type's qualified name
 * does the actual rename.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;
import ch.veltavan.ivy.scripting.language.refactor.MissingTypeStrategy;

import java.util.regex.Pattern;

final class RenameMethod extends SearchAndEditScript
{
  private final JavaType type;
  private final String fromMethod;
  private final String toMethod;

  RenameMethod(JavaRefactorings.RenameMethodRefactoring renameMethod)
  {
    this(new JavaType(renameMethod.type()), renameMethod.from(), renameMethod.to());
  }

  private RenameMethod(JavaType type, String fromMethod, String toMethod)
  {
    // Matches a dot, optional whitespace, the literal method name, optional whitespace and an
    // opening parenthesis. For getName, this matches ". getName (". It does not look at the
    // receiver, so the refactorer decides which calls really belong to the type.
    super("Rename method " + fromMethod + " to " + toMethod, "\\.\\s*" + Pattern.quote(fromMethod) + "\\s*\\(");
    this.type = type;
    this.fromMethod = fromMethod;
    this.toMethod = toMethod;
  }

  @Override
  protected IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine, MissingTypeStrategy missingTypes)
  {
    // The type is given by its qualified name, so only methods resolved to that type are renamed.
    return IvyScriptRefactorer.renameMethod(engine, type.qualifiedName(), fromMethod, toMethod, missingTypes);
  }
}
