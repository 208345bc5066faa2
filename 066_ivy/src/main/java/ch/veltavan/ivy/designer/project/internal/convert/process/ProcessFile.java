/*
 * Applies the configured SearchAndEdit refactorings to one process file. Each edit's regex runs
 * against the file's original text as a cheap filter; only on a match is the IProcess loaded and
 * the edit applied to it. All edits share one lazily loaded IProcess, so their changes accumulate
 * on one model that is saved once at the end. Only edits that report changes are written to the
 * log.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.ivy.designer.project.internal.convert.file.FileContent;
import ch.veltavan.ivy.designer.project.internal.convert.process.SearchAndEdit.Edit;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;

public final class ProcessFile
{
  private final FileContent fileContent;
  /**
   * Loaded on first need by getProcess; stays null when no pattern matches.
   */
  private IProcess process;
  private final ProcessRefactorings refactorings;

  public ProcessFile(IFile file, IIvyProjectConverterLog log, ProcessRefactorings refactorings)
          throws Exception
  {
    this.refactorings = refactorings;
    this.fileContent = new FileContent(file, log);
  }

  public void convert() throws Exception
  {
    ArrayList<SearchAndEdit.Edit> edits = new ArrayList<>();
    for (SearchAndEdit searchAndEdit : refactorings.searchAndEdits())
    {
      // Always searched in the original content, so an earlier edit's changes do not affect
      // whether a later edit matches.
      Matcher matcher = searchAndEdit.searchPattern().matcher(fileContent.originalContent());
      if (matcher.find())
      {
        // The refactorings' missing types list is passed along to each edit.
        Edit edit = searchAndEdit.edit(getProcess(), getIvyScriptEngine(), refactorings.missingTypes());
        edits.add(edit);
      }
    }
    if (edits.isEmpty())
    {
      // No pattern matched, so the process is never loaded or saved.
      return;
    }
    log(edits);
    // Saves whenever any pattern matched, even if every edit then reported zero changes.
    getProcess().save();
  }

  private IIvyScriptEngine getIvyScriptEngine()
  {
    return IIvyProject.of(fileContent.project()).getIvyScriptEngine();
  }

  private void log(ArrayList<Edit> edits) throws Exception
  {
    for (Edit edit : edits)
    {
      // Edits with zero changes are matched but not logged.
      if (edit.changes() > 0)
      {
        fileContent.log(edit.message(), edit.changes());
      }
    }
  }

  private IProcess getProcess()
  {
    // Caching keeps all edits of one convert call on the same model instance.
    if (process == null)
    {
      process = IProcess.of(fileContent.file());
    }
    return process;
  }
}
