/*
 * Rewrites type references in one data class JSON file: the constructor hands every type rename,
 * then every package rename, to the file content as a labelled regex replacement on "type" values,
 * and convert calls changeAndSave.
 */
package ch.veltavan.ivy.scripting.dataclass.conversion;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.file.FileContent;
import ch.veltavan.util.io.resource.FileResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataClassFile {

  private final FileContent fileContent;
  /**
   * Group 1 keeps the "type" key, colon, spacing and opening quote, so each replacement writes
   * them back unchanged.
   */
  private static final String TYPE_TAG = "(" + Pattern.quote("\"type\"") + "\\s*:\\s*\")";
  private static final String JAVA_IDENTIFIER = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";

  public DataClassFile(FileResource file, ProjectConversionLog log, JavaRefactorings refactorings) {
    this.fileContent = new FileContent(file, log);
    refactorings.renameTypes().forEach(this::renameType);
    refactorings.renamePackages().forEach(this::renamePackage);
  }

  private void renameType(JavaRefactorings.RenameTypeRefactoring renameType) {
    // Matches only a value equal to the whole old name, e.g. renaming a.Old to b.New turns "type":
    // "a.Old" into "type": "b.New" but leaves "a.OldList" alone.
    fileContent.searchAndReplace("Rename " + renameType.from() + " to " + renameType.to(),
            TYPE_TAG + Pattern.quote(renameType.from()) + "(\")",
            "$1" + Matcher.quoteReplacement(renameType.to()) + "$2");
  }

  private void renamePackage(JavaRefactorings.RenamePackageRefactoring renamePackage) {
    fileContent.searchAndReplace("Rename " + renamePackage.from() + " to " + renamePackage.to(),
            TYPE_TAG + renamePackage.searchPattern() + "((\\." + JAVA_IDENTIFIER + ")+\")",
            "$1" + renamePackage.to() + "$2");
  }

  public void convert() {
    fileContent.changeAndSave();
  }
}
