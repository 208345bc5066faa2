/*
 * Re-saves the processes of the current project so that they are written in the latest JSON
 * process format. canRun decides whether this step is needed. A project below version 94001 always
 * qualifies. Otherwise the step runs only when at least one process reports a JSON version that is
 * not the latest. convert logs the old and target version of each process and then calls save on
 * it.
 */
package ch.veltavan.ivy.process.internal.project.conversion;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.internal.Process;
import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.Set;

public class UpdateJsonFormatConversion implements ProjectConversion
{
  @Override
  public String name()
  {
    return "Convert processes to format " + JsonVersion.LATEST;
  }

  @Override
  public int version()
  {
    return 94002;
  }

  @Override
  public boolean canRun(ProjectConversionContext context)
  {
    // 94001 equals ModToJsonMigration.FIRST_JSON_VERSION, so a project at, say, 93000 returns true
    // without any process being loaded.
    var firstJsonInfrastructuralMigration = 94001;
    if (context.version() < firstJsonInfrastructuralMigration)
    {
      return true;
    }

    var processes = getProcesses(context);
    // When the project has no processes, allMatch is true, so canRun returns false.
    return !processes.stream().map(Process.class::cast).map(Process::getJsonVersion).allMatch(JsonVersion::isLatest);
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    // Each process found in the current project is saved, whatever its version, not only the
    // outdated ones.
    var processes = getProcesses(context);
    for (var proc : processes)
    {
      var version = ((Process)proc).getJsonVersion();
      var procPath = proc.getResource().getProjectRelativePath();
      context.log().info("Migrating "+procPath+" from " + version + " to " + JsonVersion.LATEST);
      proc.save();
    }
  }

  private Set<IProcess> getProcesses(ProjectConversionContext context)
  {
    IProjectProcessManager procManager = IProcessManager.instance().getProjectDataModelFor(context.project());
    return procManager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT, null).getModels();
  }

}
