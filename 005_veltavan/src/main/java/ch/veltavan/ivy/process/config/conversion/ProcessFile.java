/*
 * Converts one process file by running each registered search-and-edit whose regex matches the
 * file's original text. The matching edits are applied to the loaded process and their change
 * counts are logged. The process is then saved. The process model is loaded lazily and only once,
 * so a file where nothing matches is never loaded and never saved.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.file.FileContent;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.util.io.resource.FileResource;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public final class ProcessFile
{
  private final Project project;
  private final FileContent fileContent;
  /**
   * Stays null until getProcess first needs it, and is then reused by every later edit and by the
   * save.
   */
  private IProcess process;
  private final ProcessRefactorings refactorings;

  public ProcessFile(Project project, FileResource file, ProjectConversionLog log, ProcessRefactorings refactorings)
  {
    this.project = project;
    this.refactorings = refactorings;
    fileContent = new FileContent(file, log);
  }

  public void convert() throws Exception
  {
    var edits = new ArrayList<SearchAndEdit.Edit>();

    for (var searchAndEdit : refactorings.searchAndEdits())
    {
      // Every pattern is tested against the text as first read, not against the process after
      // earlier edits. The match is only a cheap pre-check for running the real edit.
      Matcher matcher = searchAndEdit.searchPattern().matcher(fileContent.originalContent());
      if (matcher.find())
      {
        // The first matching edit loads the process, and later edits change that same instance.
        // The edits therefore run in the order the refactorings were registered.
        var edit = searchAndEdit.edit(getProcess(), getIvyScriptEngine(), refactorings.missingTypes());
        edits.add(edit);
      }
    }

    // Returning here skips both logging and saving, so a file with no match is left untouched.
    if (edits.isEmpty())
    {
      return;
    }

    log(edits);
    getProcess().save();
  }

  private IIvyScriptEngine getIvyScriptEngine()
  {
    return IProjectDataClassManager.of(project).getIvyScriptEngine();
  }

  private void log(ArrayList<SearchAndEdit.Edit> edits) throws Exception
  {
    for (var edit : edits)
    {
      // An edit whose pattern matched but that changed nothing is not logged. The process is still
      // saved whenever at least one pattern matched.
      if (edit.changes() > 0)
      {
        fileContent.log(edit.message(), edit.changes());
      }
    }
  }

  private IProcess getProcess()
  {
    if (process == null)
    {
      IProject eclipseProject = EclipseProjectMapper.from(project);
      // The file resource's path is used as a path relative to the Eclipse project.
      IFile processFile = eclipseProject.getFile(fileContent.file().path().toString());
      process = IProcess.of(processFile);
    }
    return process;
  }

}
