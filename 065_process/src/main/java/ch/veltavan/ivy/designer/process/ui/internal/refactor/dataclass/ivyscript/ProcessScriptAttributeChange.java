/*
 * Covers process files in the current and dependent projects during a data class combine
 * refactoring. `collectChangeCandidates` gathers all their processes, builds one ivyScript
 * refactorer per process from the combine parameters, saves processes with pending changes and
 * maps each process file to its refactorer. `getTextChange` later looks up that refactorer to
 * create a `JsonProcessInscriptionChange`, so it relies on the map filled during collection.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript;

import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.TextResourceCompositeChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.MultiEditTextFileChange;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

public class ProcessScriptAttributeChange extends TextResourceCompositeChange {

  /**
   * Rebuilt on every call to collectChangeCandidates and null before the first call.
   */
  private Map<IFile, IvyScriptRefactorer> processScriptMatches;

  public ProcessScriptAttributeChange(DataClassCombineParameters parameters) {
    super("Modify ivyScript Process references", parameters);
  }

  @Override
  protected Collection<IFile> collectChangeCandidates() {
    processScriptMatches = new HashMap<>();
    for (IProcess processResource : getInvolvedProcesses()) {
      IIvyScriptEngine engine =
              IProjectDataClassManager.of(IvyProjectNavigationUtil.getIvyProject(processResource).project()).getIvyScriptEngine();
      // The refactorer moves the named fields under the combined field of the data class, using
      // the script engine of the process's own project.
      IvyScriptRefactorer refactorer = IvyScriptRefactorer.addParent(engine,
              parameters.getDataClass().getName(),
              parameters.getNamesOfFieldsToExtract(),
              parameters.getCombinedDataClassFieldName());
      // Pending model changes are written to disk before the file is listed for text edits.
      if (processResource.hasChanged()) {
        processResource.save();
      }
      processScriptMatches.put((IFile) processResource.getResource(), refactorer);
    }
    return processScriptMatches.keySet();
  }

  private Set<IProcess> getInvolvedProcesses() {
    // Collected into a set, so a process reached through more than one project counts once.
    Set<IProcess> processes = new HashSet<>();
    for (IIvyProject project : parameters.getCurrentAndDependentProjects()) {
      try {
        processes.addAll(IProjectProcessManager.of(project.project()).getProcesses());
      } catch (ResourceDataModelException ex) {
        // A project whose processes cannot be loaded is skipped with a warning instead of failing
        // the refactoring.
        LOGGER.warn("Ignore user processes from project " + project + " within combine refactoring.", ex);
      }
    }
    return processes;
  }

  @Override
  protected MultiEditTextFileChange getTextChange(IFile changeCandidate) {
    // Yields null for a file that was not returned by collectChangeCandidates.
    var matches = processScriptMatches.get(changeCandidate);
    return new JsonProcessInscriptionChange(changeCandidate, matches);
  }
}
