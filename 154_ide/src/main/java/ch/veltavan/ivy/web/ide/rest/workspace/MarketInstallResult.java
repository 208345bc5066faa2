/*
 * Result of installing a market product: the installed projects plus the processes among them
 * marked as demos. of derives both lists from the installed PMVs. It scans every process of each
 * PMV's data model for a "demo" tag.
 */
package ch.veltavan.ivy.web.ide.rest.workspace;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.web.ide.rest.process.ProcessBean;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.stream.Stream;

public record MarketInstallResult(
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        List<ProjectIdentifier> installedProjects,
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        List<ProcessBean> demoProcesses
)
{
  public static MarketInstallResult of(List<IProcessModelVersion> pmvs)
  {
    // Example: two installed PMVs with three processes, one of them tagged, give two identifiers
    // and one ProcessBean.
    List<ProjectIdentifier> projectIds = pmvs.stream().map(ProjectIdentifier::of).toList();
    List<ProcessBean> demosProcesses = pmvs.stream()
            .flatMap(MarketInstallResult::resolveDemoProcesses)
            .toList();
    return new MarketInstallResult(projectIds, demosProcesses);
  }

  private static Stream<ProcessBean> resolveDemoProcesses(IProcessModelVersion pmv)
  {
    // Each process is paired with its own PMV so the bean can identify where the process lives.
    return IProcessManager.instance().getProjectDataModelFor(pmv)
            .getProcesses()
            .stream()
            .filter(MarketInstallResult::hasDemoTag)
            .map(process -> ProcessBean.of(process, pmv));
  }

  private static boolean hasDemoTag(IProcess process)
  {
    // A non-null result from the deep tag search counts as a demo; null means no element carries
    // the tag.
    var demoElement = process.getModel().search().tag("demo").findOneDeep();
    if (demoElement != null)
    {
      return true;
    }
    return false;
  }

  /**
   * The accessors are overridden only so the required-schema annotation sits on the getter as well
   * as on the component.
   */
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  @Override
  public List<ProjectIdentifier> installedProjects()
  {
    return installedProjects;
  }

  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  @Override
  public List<ProcessBean> demoProcesses()
  {
    return demoProcesses;
  }
}
