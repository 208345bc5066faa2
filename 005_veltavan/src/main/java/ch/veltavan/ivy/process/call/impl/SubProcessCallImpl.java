/*
 * Resolves a callable sub process of the current project, by process path or by process id, and
 * wraps the project and process in a SubProcessImpl; it also runs a filtered search for call
 * starts. Path lookup runs through findProcess, which turns a missing match into an
 * IllegalArgumentException, and rdm, which picks the override-aware finder or the plain one. Every
 * lookup reads Project.current(), so a current project must be available when these methods run.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.call.SubProcess;
import ch.veltavan.ivy.process.call.SubProcessCallStart;
import ch.veltavan.ivy.process.call.SubProcessSearchFilter;
import ch.veltavan.ivy.process.call.find.impl.OverrideAwareProcessFinder;
import ch.veltavan.ivy.process.call.find.impl.ProcessFinder;
import ch.veltavan.ivy.process.call.find.impl.ProjectProcess;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;

import java.util.List;

/**
 * Call sub processes.
 */
public interface SubProcessCallImpl {

  public static SubProcess withPathOverrides(String processPath, boolean considerOverrides) {
    var projectProcess = findProcess(processPath, considerOverrides);
    return new SubProcessImpl(projectProcess.project(), projectProcess.process());
  }

  @SuppressWarnings("deprecation")
  private static ProjectProcess findProcess(String processPath, boolean considerOverrides) {
    // rdm yields null when no process has this path, and this check is the only place a failed
    // path lookup is reported.
    var processRdm = rdm(processPath, considerOverrides);
    if (processRdm == null) {
      throw new IllegalArgumentException("Could not find process by path '" + processPath +"'");
    }
    return processRdm;
  }

  @SuppressWarnings("deprecation")
  private static ProjectProcess rdm(String processPath, boolean considerOverrides) {
    if (considerOverrides) {
      return OverrideAwareProcessFinder.findProcessByPath(Project.current(), processPath);
    }
    return ProcessFinder.findProcessByPath(Project.current(), processPath);
  }

  static SubProcess withPid(String processId) {
    var project = Project.current();
    // The id is looked up in the project's process data model, which is fetched through
    // IProcessManager; a null result is reported the same way as a failed path lookup.
    var process = getProjectProcessManager(project).findProcessInRequired(processId);
    if (process == null) {
      throw new IllegalArgumentException("Could not find process by id '" + processId +"'");
    }
    return new SubProcessImpl(project, process);
  }

  static List<SubProcessCallStart> find(SubProcessSearchFilter filter) {
    // The null check runs before SubProcessStartFinder is built, so a null filter fails at once
    // with the parameter name.
    API.checkParameterNotNull(filter, "filter");
    var subProcessStartFinder = new SubProcessStartFinder(filter);
    return subProcessStartFinder.findStarts();
  }

  private static IProjectProcessManager getProjectProcessManager(Project project) {
    return IProcessManager.instance().getProjectDataModelFor(project.model());
  }

}
