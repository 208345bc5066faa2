/*
 * Base for collectors that visit the processes of the Ivy projects reachable from one project and
 * gather data per process. Subclasses override collect, and feed getProcessesInWorkspace into
 * collectAsSystem, so each process is handled through Sudo.run with failures logged rather than
 * thrown. formatProcessName builds the display name stored with each usage.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class BaseCollector
{

  private static final Logger LOGGER = Logger.getClassLogger(BaseCollector.class);

  protected static Set<IProcess> getProcessesInWorkspace(IIvyProject ivyProject)
  {
    try
    {
      // A set, so a process that is equal to one already returned appears only once. If the
      // manager lookup throws, the catch below returns an empty set instead.
      var processes = new HashSet<IProcess>();
      List<IIvyProject> projects = IvyProjectNavigationUtil.getIvyProjectManager(ivyProject.getProject()).getIvyProjects();
      for (IIvyProject project : projects)
      {
        processes.addAll(project.getProjectProcessManager().getProcesses(null));
      }
      return processes;
    }
    catch (ResourceDataModelException ex)
    {
      Logger.getLogger(IvyProjectNavigationUtil.class).error("Could not get process manager of project", ex);
      return Collections.emptySet();
    }
  }

  /**
   * Runs {@link #collect(IProcess)} for the given {@link IProcess} as system user.
   * Errors are logged and not rethrown.
   */
  protected void collectAsSystem(IProcess process)
  {
    try
    {
      // Catching here keeps one failing process from aborting a stream that calls this for many
      // processes, as CategoryCollector does.
      Sudo.run(() -> collect(process));
    }
    catch (Exception ex)
    {
      LOGGER.error(ex);
    }
  }

  /**
   * No-op default that returns null; subclasses replace it with their per-process work.
   */
  protected Void collect(IProcess process)
  {
    return null;
  }

  protected static String formatProcessName(IProcess process)
  {
    // Null or blank parts are dropped before joining. Namespace "billing" and name "Invoice" give
    // "billing/Invoice", a blank namespace gives just "Invoice", and both blank give an empty
    // string.
    List<String> nameComponents = Arrays.asList(process.getNamespace(), process.getName()).stream()
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.toList());
    String processName = String.join("/", nameComponents);
    return processName;
  }
}
