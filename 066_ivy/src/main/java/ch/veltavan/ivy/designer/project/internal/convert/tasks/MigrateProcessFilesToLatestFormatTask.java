/*
 * Rewrites outdated process files in the current format. doConvertProject gathers the project's
 * processes plus those of its user dialogs and keeps the ones whose JSON version is below
 * JsonVersion.LATEST. It then saves each of them, which writes it out again. The nested Factory
 * creates a ProcessConverter that runs only this task, and its canConvert repeats the same
 * gathering and version check. A failed save is logged as a warning and does not stop the
 * remaining processes.
 */
package ch.veltavan.ivy.designer.project.internal.convert.tasks;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverterTask;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterFactory;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

public class MigrateProcessFilesToLatestFormatTask extends AbstractIvyProjectConverterTask
{
  /**
   * Counts successful saves in the current run. It is reset at the start of each doConvertProject
   * and incremented only in saveQuietly.
   */
  private int changes;

  public MigrateProcessFilesToLatestFormatTask()
  {
    super("Convert process files to latest version", false);
  }

  @Override
  protected void doConvertProject(IIvyProjectConverterLog log, IProgressMonitor monitor,
          IIvyProjectConverter converter) throws Exception
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      String msg = "Convert process files to latest " + JsonVersion.LATEST + " version";
      monitor.beginTask(msg, IProgressMonitor.UNKNOWN);
      log.task(msg);

      var project = converter.getProject();
      Set<IProcess> processes = getProcessesOf(project);
      changes = 0;
      processes.stream()
              .filter(MigrateProcessFilesToLatestFormatTask::isDated)
              .forEach(proc -> saveQuietly(proc, log));

      // The count covers successful saves only, so this message also appears when every dated
      // process failed to save.
      if (changes == 0)
      {
        log.message("All process are up to date. Nothing to convert.");
      }
    }
    finally
    {
      monitor.done();
    }
  }

  private static Set<IProcess> getProcessesOf(IIvyProject project)
  {
    // User dialog processes are added into this set, so a process returned by both managers is
    // kept once.
    Set<IProcess> processes = project.getProjectProcessManager().getProcesses(null);
    List<IProcess> hdProcesses = project.getProjectUserDialogManager()
            .getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT, null)
            .getModels().stream()
            .map(dialog -> ProcessNavigationUtil.getProcess(dialog.getProcess().getModel()))
            .collect(Collectors.toList());
    processes.addAll(hdProcesses);
    return processes;
  }

  /**
   * Only internal Process instances carry a JSON version, and any other IProcess counts as
   * current. A version below LATEST compares negative and returns true, while an equal version
   * returns false.
   */
  private static boolean isDated(IProcess process)
  {
    if (process instanceof ch.veltavan.ivy.process.internal.Process)
    {
      JsonVersion version = ((ch.veltavan.ivy.process.internal.Process) process).getJsonVersion();
      if (version.compareTo(JsonVersion.LATEST) < 0)
      {
        return true;
      }
    }
    return false;
  }

  private void saveQuietly(IProcess proc, IIvyProjectConverterLog log)
  {
    try
    {
      log.message("Convert process " + proc.getResource().getProjectRelativePath().toString()
              + " to latest version");
      // save may throw ResourceDataModelException. The catch turns it into a warning, so the
      // stream goes on with the next process and changes is not incremented.
      proc.save();
      changes++;
    }
    catch (ResourceDataModelException ex)
    {
      log.warn("Conversion to latest MOD format failed on " + proc, ex);
    }
  }

  public static final class Factory implements IIvyProjectConverterFactory
  {
    @Override
    public IIvyProjectConverter createProjectConverter(IIvyProject project)
    {
      return new ProcessConverter(project);
    }

    @Override
    public String name()
    {
      return "Convert Process files to latest version";
    }

    @Override
    public int order()
    {
      return 1;
    }
  }

  private static class ProcessConverter extends AbstractIvyProjectConverter
  {
    private static final String LOG_FILE_NAME_PATTERN = "process-migrate-to-{0}.log";

    protected ProcessConverter(IIvyProject project)
    {
      super(project, List.of(new MigrateProcessFilesToLatestFormatTask()));
    }

    @Override
    public String getDescription()
    {
      return "Convert Process files to latest version";
    }

    @Override
    public String getLogFileName()
    {
      // Puts the version into {0}, giving one log file name per target JSON version.
      return MessageFormat.format(LOG_FILE_NAME_PATTERN, JsonVersion.LATEST);
    }

    @Override
    public boolean canConvert()
    {
      // Scans all processes again on each call, so the answer reflects the current state of the
      // files.
      return getProcessesOf(getProject()).stream()
              .anyMatch(MigrateProcessFilesToLatestFormatTask::isDated);
    }

    @Override
    protected void updateVersion(IIvyProjectConverterLog log)
    {
      log.task("Updated Processes to version " + JsonVersion.LATEST + ".");
    }
  }
}
