package ch.veltavan.ivy.project.conversion.file;

import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.RootFolder;

import java.util.List;

/**
 * Runs each extension's refactorings over every matching file under the root.
 */
public class OtherFiles
{
  private final RootFolder root;
  private final ProjectConversionLog log;
  private final OtherFileRefactorings refactorings;

  public OtherFiles(RootFolder root,
          ProjectConversionLog log,
          OtherFileRefactorings refactorings)
  {
    this.root = root;
    this.log = log;
    this.refactorings = refactorings;
  }

  public void convert()
  {
    var fileExtensions = refactorings.getFileExtensions();
    // Files are collected separately per extension, so a file matching two extensions is converted
    // twice, reading fresh content each time.
    for(String fileExtension : fileExtensions)
    {
      List<OtherFileRefactorings.OtherFileRefactoring> refacts = refactorings.getRefactoringsFor(fileExtension);
      var dataClassFiles = new FileCollector(root, fileExtension).collect();
      convert(refacts, dataClassFiles);
    }
  }

  private void convert(List<OtherFileRefactorings.OtherFileRefactoring> refacts, List<FileResource> files)
  {
    for(var file : files)
    {
      convert(file, refacts);
    }
  }

  private void convert(FileResource file, List<OtherFileRefactorings.OtherFileRefactoring> refacts)
  {
    // Each file is read, changed and written before the next one starts.
    new OtherFile(file, log, refacts).convert();
  }
}
