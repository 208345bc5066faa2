/*
 * A project conversion that brings the current project's processes to the latest process JSON
 * format. canRun reports work only when at least one process has a JSON version other than
 * ProcessVersion.LATEST, and a project without processes has none. convert then logs and re-saves
 * every process of the project, including any that are already at the latest version.
 */
package ch.veltavan.ivy.process.rdm.impl.convert;

import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.impl.ProcessRdm;
import ch.veltavan.ivy.process.schema.ProcessVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class UpdateJsonFormatConversion implements ProjectConversion
{

  @Override
  public String name()
  {
    return "Convert processes to format " + ProcessVersion.LATEST;
  }

  @Override
  public int version()
  {
    return 11_40_07;
  }

  @Override
  public boolean canRun(ProjectConversionContext context)
  {
    // A conversion listed in the context's ignore set never runs.
    if (context.ignore().contains(UpdateJsonFormatConversion.class))
    {
      return false;
    }

    var processes = getProcesses(context);
    // Each process is cast to ProcessRdm to read its version; allMatch on an empty set is true, so
    // canRun is then false.
    return !processes.stream().map(ProcessRdm.class::cast)
            .map(ProcessRdm::getJsonVersion)
            .allMatch(ProcessVersion.LATEST::equals);
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    var processes = getProcesses(context);
    for (var proc : processes)
    {
      JsonVersion version = ((ProcessRdm)proc).getJsonVersion();
      IPath procPath = proc.getResource().getProjectRelativePath();
      context.log().info("Migrating " + procPath + " from " + version + " to " + ProcessVersion.LATEST);
      // Saving writes the process back to its resource; processes already at LATEST are saved as
      // well.
      proc.save();
    }
  }

  private Set<IProcess> getProcesses(ProjectConversionContext context)
  {
    IProjectProcessManager procManager = IProcessManager.instance().getProjectDataModelFor(context.project());
    // Only the current project is read, not the required projects.
    return procManager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }
}
