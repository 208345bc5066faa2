package ch.veltavan.ivy.project.conversion.file;

import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.util.io.resource.FileResource;

import java.util.List;

/**
 * Applies one extension's refactorings to a single file. The file is read when this object is
 * built.
 */
public class OtherFile
{
  private final FileContent fileContent;
  private final List<OtherFileRefactorings.OtherFileRefactoring> refactorings;

  public OtherFile(FileResource file, ProjectConversionLog log, List<OtherFileRefactorings.OtherFileRefactoring> refactorings)
  {
    this.refactorings = refactorings;
    this.fileContent = new FileContent(file, log);
  }

  public void convert()
  {
    for(var refactoring : refactorings)
    {
      // Queued in list order and applied in changeAndSave, each seeing the previous result. The
      // name becomes the log message.
      fileContent.searchAndReplace(refactoring.name(), refactoring.search(), refactoring.replace());
    }

    fileContent.changeAndSave();
  }
}
