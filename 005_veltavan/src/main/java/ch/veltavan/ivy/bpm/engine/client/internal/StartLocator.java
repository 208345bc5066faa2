/*
 * Finds the one process start whose request path begins with a given path. It searches the
 * requested project when one is given, and otherwise every project of the application. Each
 * project's starts come from its workflow process model version. They are recorded for the error
 * message and then filtered by prefix. A failed search raises IllegalArgumentException listing
 * every start that was examined.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

class StartLocator
{
  private final Application app;

  StartLocator(Application app)
  {
    this.app = app;
  }

  IProcessStart findProcessStart(Optional<Project> requestProject, String requestPath)
  {
    var analyzed = new ArrayList<IProcessStart>();
    // Each project handled here adds all its starts to analyzed, so the final error lists
    // candidates from every project searched. Returns null when the project has no match.
    Function<Project, IProcessStart> startable = project -> {
      var starts = IWorkflowProcessModelVersion.of(IProcessModelVersion.of(project.model())).getProcessStarts();
      analyzed.addAll(starts);
      return findStart(starts, requestPath);
    };
    // Optional.map turns a null match into empty. So a requested project without a match falls
    // back to searching all projects before the exception is thrown.
    return requestProject
            .map(startable)
            .or(() -> findStartInAllProjects(startable))
            .orElseThrow(() -> new IllegalArgumentException("Process start with request path '" + requestPath + "' not found in " + analyzed.stream().map(IProcessStart::getUserFriendlyRequestPath).collect(Collectors.toList())));
  }

  private static IProcessStart findStart(List<IProcessStart> startCandidates, String requestPath)
  {
    // Either path form may match as a prefix. For example, "A/x" matches a start whose request
    // path is "A/x.ivp".
    var starts = startCandidates.stream()
        .filter(procStart -> procStart.getRequestPath().startsWith(requestPath)
                || procStart.getUserFriendlyRequestPath().startsWith(requestPath))
        .collect(Collectors.toList());
    if (starts.size() == 1)
    {
      return starts.get(0);
    }
    else if (starts.size() > 1)
    {
      // The error lists each ambiguous start's request path with everything up to and including
      // the first slash removed.
      var ivps = starts.stream().map(procStart -> StringUtils.substringAfter(procStart.getRequestPath(), "/")).collect(Collectors.toList());
      throw new IllegalArgumentException("Can't select process with path "+requestPath+" since multiple starts exists: "+ivps);
    }
    // No match yields null rather than an exception, so the caller can try other projects.
    return null;
  }

  private Optional<IProcessStart> findStartInAllProjects(Function<Project, IProcessStart> startable)
  {
    // Projects with no match map to null and are filtered out. A project with several matches
    // throws as soon as the stream reaches it.
    return app.projects().all()
            .map(startable)
            .filter(Objects::nonNull)
            .findAny();
  }

}
