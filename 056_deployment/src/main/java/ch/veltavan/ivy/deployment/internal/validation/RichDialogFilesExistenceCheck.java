/*
 * Verifies before deployment that each rich dialog under the project's src_rd folder has its five
 * expected files on disk. execute first walks the whole src_rd tree and collects every directory
 * that directly holds a file with one of five rich dialog suffixes. It then checks each collected
 * directory in turn, deriving the expected file names from the directory name. Each missing file
 * is reported to the validation context as an error carrying its absolute path. Progress is split
 * into one unit per directory, five units per dialog and 100 per file.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.ivy.deployment.restricted.AbstractValidationChecker;
import ch.veltavan.ivy.deployment.restricted.IValidationContext;
import ch.veltavan.ivy.deployment.restricted.ProjectDeploymentValidationIssueSeverity;
import ch.veltavan.ivy.deployment.restricted.ValidationIssue;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Has no fields, so all data flows through method parameters and the validation context passed to
 * execute.
 */
public class RichDialogFilesExistenceCheck extends AbstractValidationChecker
{
  public RichDialogFilesExistenceCheck()
  {
    super("richdialog.files.existence.check", "Check necessary rich dialog files",
            "Checks that for each rich dialog all necessary files exists and can be read");
  }
  
  @Override
  public void execute(IProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor)
  {
    try 
    {
      // The directory list is gathered completely first so that its size can set the task's total
      // work.
      List<File> richDialogDirectories = getAllRichDialogDirectories(projectToDeploy);
      progressMonitor.beginTask("Check necessary rich dialog files.", richDialogDirectories.size());
      progressMonitor.subTask("");
      for (File richDialogDirectory : richDialogDirectories)
      {
        // Each dialog gets one unit of the main task through its own sub-monitor. Missing files
        // are added to the context rather than thrown, so one dialog's problems do not stop the
        // checks of the others.
        checkRichDialogFiles(richDialogDirectory, context, new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
      }          
    }
    finally {
      // Placed in finally so the monitor is closed even if the scan or a check throws.
      progressMonitor.done();
    }
  }

  private List<File> getAllRichDialogDirectories(IProject projectToDeploy)
  {
    List<File> richDialogDirectories = new ArrayList<File>();
    // The scan starts at src_rd under the project's file system location, and the list is filled
    // depth-first, each directory before its subdirectories.
    getAllRichDialogDirectories(new File(projectToDeploy.getLocation().toFile(), "src_rd"), richDialogDirectories);    
    return richDialogDirectories;
  }
  
  // A directory counts as a rich dialog directory if it directly contains any rich dialog file
  private void getAllRichDialogDirectories(File currentDirectory, List<File> richDialogDirectories)
  {
    // Matching is by name suffix only, so a single entry such as Foo.java is enough for the
    // directory to be collected.
    File[] richDialogFiles = currentDirectory.listFiles((FileFilter) new OrFileFilter(Arrays.<IOFileFilter>asList(
            new SuffixFileFilter(".eventmappings"), 
            new SuffixFileFilter(".rddescriptor"),
            new SuffixFileFilter(".java"), 
            new SuffixFileFilter(".ivyClass"),
            new SuffixFileFilter(".mod"))));
    
    // listFiles returns null when the path is not a readable directory, for example when src_rd is
    // absent, and then nothing is added.
    if (richDialogFiles != null && richDialogFiles.length > 0) 
    {
      richDialogDirectories.add(currentDirectory);
    }
    
    // Every subdirectory is searched as well, so a collected dialog directory still has its own
    // subdirectories scanned, and directories without matching files are descended through.
    richDialogFiles = currentDirectory.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
    
    // A null from listFiles, meaning not a directory or an I/O error, is treated as having no
    // subdirectories and ends the recursion on this branch.
    if (richDialogFiles == null) 
    {
      richDialogFiles = new File[0];
    }

    for (File richDialogDirectory : richDialogFiles) 
    {
      getAllRichDialogDirectories(richDialogDirectory, richDialogDirectories);
    }
  }

  private void checkRichDialogFiles(File richDialogDirectory, IValidationContext context, IProgressMonitor progressMonitor)
  {
    // The dotted id only labels the progress task, while the issues report the file path.
    String richDialogId = getRichDialogName(richDialogDirectory);
    // Five units, one for each expected file checked below.
    progressMonitor.beginTask("Rich Dialog " + richDialogId + ".", 5);
    progressMonitor.subTask("");
    try
    {
      // Each expected name is the directory name plus a suffix. For a directory MyDialog these are
      // MyDialog.rddescriptor, MyDialogPanel.java, MyDialogData.ivyClass, MyDialogProcess.mod and
      // MyDialog.eventmappings.
      checkRichDialogFile(richDialogDirectory, ".rddescriptor", context, new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
      checkRichDialogFile(richDialogDirectory, "Panel.java", context, new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
      checkRichDialogFile(richDialogDirectory, "Data.ivyClass", context, new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
      checkRichDialogFile(richDialogDirectory, "Process.mod", context, new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
      checkRichDialogFile(richDialogDirectory, ".eventmappings", context, new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
    }
    finally 
    {
      progressMonitor.done();
    }
  }

  // Builds the dotted rich dialog id from the directory path below src_rd
  private String getRichDialogName(File richDialogDirectory)
  {
    String richDialogName = "";
    // Walks up parent by parent, prepending each name, until it reaches a directory named src_rd.
    // For src_rd/com/acme/MyDialog the result is com.acme.MyDialog. The directory must lie below
    // one named src_rd.
    while (!richDialogDirectory.getName().equals("src_rd"))
    {
      // The first name is taken as it is, so the id never starts with a dot.
      if (richDialogName.equals(""))
      {
        richDialogName = richDialogDirectory.getName();
      }
      else
      {
        richDialogName = richDialogDirectory.getName() + "." + richDialogName;
      }
      richDialogDirectory = richDialogDirectory.getParentFile();
    }
    return richDialogName;
  }
  
  private void checkRichDialogFile(File richDialogDirectory,
          String fileExtension, IValidationContext context,
          IProgressMonitor progressMonitor)
  {
    progressMonitor.beginTask(new StringBuilder("Check ").append(fileExtension).toString(), 100);
    progressMonitor.subTask("");
    try 
    {
      // Only existence is tested, and the file is not opened or read.
      File file = new File(richDialogDirectory, richDialogDirectory.getName() + fileExtension);
      if (!file.exists())
      {
        // Reported with ERROR severity, and the absolute path fills placeholder {0} of the message
        // texts.
        context.addAndReportValidationIssue(new ValidationIssue("richdialog.file.missing",
                                "Missing necessary rich dialog file ''{0}''",
                                "The rich dialog file ''{0}'' must exist otherwise the rich dialog will not work correctly",
                                "Ensure that the rich dialog file exists", ProjectDeploymentValidationIssueSeverity.ERROR, file.getAbsolutePath()));
      }
    }
    finally {
      progressMonitor.done();
    }
  }
}
