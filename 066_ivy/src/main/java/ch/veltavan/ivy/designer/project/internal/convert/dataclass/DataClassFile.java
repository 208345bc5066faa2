/*
 * Queues one regex rename for each rename-type refactoring against a data class file's text, then
 * applies them and saves it. The constructor reads the file and registers the renames, and
 * convert() writes them out, so nothing reaches disk before convert() runs.
 */
package ch.veltavan.ivy.designer.project.internal.convert.dataclass;

import ch.veltavan.ivy.designer.project.internal.convert.file.FileContent;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Converts a data class file by renaming the types of its fields.
 */
public final class DataClassFile
{
  private final FileContent fileContent;

  public DataClassFile(IFile file, IIvyProjectConverterLog log, JavaRefactorings refactorings) throws Exception
  {
    fileContent = new FileContent(file, log);
    // Each rename is queued in the order the refactorings list gives, and later applied in that
    // order, so a rename sees the text left by the earlier ones.
    refactorings.renameTypes().forEach(this::renameType);
  }

  /**
   * Group 1 keeps the leading identifier and its whitespace, and group 2 keeps the whitespace and
   * the trailing "#field", so only the type between them is swapped. Quoting keeps '.' and '$' in
   * type names literal. Example: "name java.util.Date #field" with from java.util.Date to X
   * becomes "name X #field".
   */
  private void renameType(JavaRefactorings.RenameTypeRefactoring renameType)
  {
    // matches lines of the form "<fieldName> <Type> #field"
    fileContent.searchAndReplace("Rename " + renameType.from() + " to " + renameType.to(),
            "(?m)(^\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*\\s)" + Pattern.quote(renameType.from())
                    + "(\\s" + Pattern.quote("#field") + "$)",
            "$1" + Matcher.quoteReplacement(renameType.to()) + "$2");
  }

  public void convert() throws CoreException
  {
    // Applies every queued rename and writes the result back through FileContent.
    fileContent.changeAndSave();
  }
}
