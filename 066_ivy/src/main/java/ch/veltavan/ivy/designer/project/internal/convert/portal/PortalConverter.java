/*
 * Project converter that moves a project's portal dependency to the latest version by running one
 * Portal10 task through AbstractIvyProjectConverter. canConvert gates the run on the project
 * version, the presence of a portal dependency and an outdated portal version. updateVersion then
 * records the current portal version on the project. Description and log file name both read the
 * project's current portal version through getPortalVersion, so they reflect the version before
 * updateVersion rewrites it. The nested Factory exposes this converter with order 110, after the
 * Primefaces factory's 100.
 */
package ch.veltavan.ivy.designer.project.internal.convert.portal;

import ch.veltavan.ivy.designer.project.internal.convert.tasks.v94.portal.Portal10;
import ch.veltavan.ivy.designer.project.internal.convert.tasks.v94.portal.PortalDependency;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterFactory;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.restricted.PortalVersion;

import java.text.MessageFormat;
import java.util.List;

public class PortalConverter extends AbstractIvyProjectConverter
{
  /**
   * MessageFormat pattern: {0} is the project's portal version and {1} the target number.
   */
  private static final String LOG_FILE_NAME_PATTERN = "convert-portal-version-{0}-{1}.log";

  public PortalConverter(IIvyProject project)
  {
    // The task list holds exactly one task; the base class receives it immutable via List.of.
    super(project, List.of(new Portal10()));
  }

  @Override
  public String getDescription()
  {
    return new StringBuilder()
            .append("Convert project to use version ")
            .append(PortalDependency.LATEST_VERSION)
            .append(" instead of ")
            .append(getPortalVersion())
            .append(" of Portal")
            .toString();
  }

  @Override
  public String getLogFileName()
  {
    // The target slot is filled with the literal 10 rather than PortalDependency.LATEST_VERSION,
    // so a portal version like 9 gives a name ending in "-9-10.log".
    return MessageFormat.format(LOG_FILE_NAME_PATTERN, getPortalVersion(), 10);
  }


  @Override
  public boolean canConvert()
  {
    // All three checks must pass; the dependency lookup runs before the version is read, so
    // projects without a portal dependency never reach getPortalVersion.
    if (getProject().getVersion().version() >= 100000)
    {
      if (hasPortalDependency())
      {
        if (getPortalVersion().isOlder())
        {
          return true;
        }
      }
    }
    return false;
  }

  private boolean hasPortalDependency()
  {
    // Inspects the library of the project's process model version for the portal dependency.
    return PortalDependency.hasPortalDependency(getProject().getProcessModelVersion().getLibrary());  
  }
  
  @Override
  protected void updateVersion(IIvyProjectConverterLog log)
  {
    log.task(new StringBuilder()
            .append("Update project Portal version to actual version ")
            .append(PortalVersion.CURRENT)
            .append(".")
            .toString());
    // Runs after the log entry so the log names the version being written.
    PortalVersion.setCurrent(getProject().getProject());
  }
  
  private PortalVersion getPortalVersion()
  {
    // Read fresh on each call from the underlying Eclipse project, not cached.
    return PortalVersion.of(getProject().getProject());
  }

  public static final class Factory implements IIvyProjectConverterFactory
  {
    @Override
    public String name()
    {
      return "Convert project to use latest Portal version";
    }

    @Override
    public int order()
    {
      // 110 is higher than the Primefaces converter's 100.
      return 110;
    }

    @Override
    public IIvyProjectConverter createProjectConverter(IIvyProject project)
    {
      return new PortalConverter(project);
    }
    
  }
}
