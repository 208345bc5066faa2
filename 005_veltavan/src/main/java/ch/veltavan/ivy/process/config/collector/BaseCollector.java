/*
 * Shared base for collectors that walk every process of every project in an application.
 * Subclasses override collect, which collectAsSystem runs under Sudo, logging any exception
 * instead of throwing it. The default collect does nothing. A project whose processes cannot be
 * read is logged and skipped, so the walk goes on.
 */
package ch.veltavan.ivy.process.config.collector;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class BaseCollector
{
  private static final Logger LOGGER = Logger.getClassLogger(BaseCollector.class);

  protected static Stream<IProcess> getProcesses(Application app)
  {
    return app.projects().all()
            .flatMap(BaseCollector::getProcesses);
  }

  private static Stream<IProcess> getProcesses(Project project)
  {
    try
    {
      return IProjectProcessManager.of(project.model()).getProcesses().stream();
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Could not collect processes of project " + project.key(), ex);
      return Stream.empty();
    }
  }

  protected void collectAsSystem(IProcess process)
  {
    try
    {
      Sudo.run(() -> collect(process));
    }
    catch (Exception ex)
    {
      LOGGER.error(ex);
    }
  }

  protected Void collect(IProcess process)
  {
    return null;
  }

  protected static String formatProcessName(IProcess process)
  {
    // Blank parts are dropped before joining. Namespace "a" with name "b" gives "a/b", a blank
    // namespace gives "b", and two blank parts give an empty string.
    return Arrays.asList(process.getNamespace(), process.getName()).stream()
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.joining("/"));
  }

}
