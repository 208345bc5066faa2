/*
 * Renames calls of one method on one Java type inside process scripts. The regex only filters
 * files, and the typed rename is done by the IvyScriptRefactorer.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;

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
    super("Rename method " + fromMethod + " to " + toMethod,
            "\\.\\s*" + Pattern.quote(fromMethod) + "\\s*\\(");
    this.type = type;
    this.fromMethod = fromMethod;
    this.toMethod = toMethod;
  }

  @Override
  protected IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine, String[] missingTypes)
  {
    // The refactorer receives the owning type's qualified name, so calls on other types with the
    // same method name are left to it to distinguish.
    return IvyScriptRefactorer.renameMethod(engine, type.qualifiedName(), fromMethod, toMethod);
  }
}
