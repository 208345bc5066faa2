/*
 * Project converter that upgrades a project's Primefaces version by running one Primefaces11 task
 * through AbstractIvyProjectConverter. canConvert allows it only for projects whose version number
 * is at least 94003 and whose Primefaces version reports isOlder. updateVersion logs the step and
 * then writes PrimefacesVersion.CURRENT to the project. Description and log file name combine the
 * project's present Primefaces version with CURRENT. The nested Factory creates the converter with
 * order 100.
 */
package ch.veltavan.ivy.designer.project.internal.convert.primefaces;

import ch.veltavan.ivy.designer.project.internal.convert.tasks.v94.primefaces.Primefaces11;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterFactory;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.restricted.PrimefacesVersion;

import java.text.MessageFormat;
import java.util.List;

public class PrimefacesConverter extends AbstractIvyProjectConverter
{
  /**
   * {0} is the project's Primefaces version and {1} the current one.
   */
  private static final String LOG_FILE_NAME_PATTERN = "convert-primefaces-version-{0}-{1}.log";

  public PrimefacesConverter(IIvyProject project)
  {
    super(project, List.of(new Primefaces11()));
  }

  @Override
  public String getDescription()
  {
    return new StringBuilder()
            .append("Convert project to use Primefaces version from ")
            .append(getPrimefacesVersion())
            .append(" to ")
            .append(PrimefacesVersion.CURRENT)
            .toString();
  }

  @Override
  public String getLogFileName()
  {
    // Unlike the portal converter, both slots come from real versions, so an up-to-date run would
    // yield the same value twice.
    return MessageFormat.format(LOG_FILE_NAME_PATTERN, getPrimefacesVersion(), PrimefacesVersion.CURRENT);
  }


  @Override
  public boolean canConvert()
  {
    // Projects below 94003 are refused before the Primefaces version is even read.
    if (getProject().getVersion().version() >= 94003)
    {
      if (getPrimefacesVersion().isOlder())
      {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void updateVersion(IIvyProjectConverterLog log)
  {
    log.task(new StringBuilder()
            .append("Update project Primefaces version to actual version ")
            .append(PrimefacesVersion.CURRENT)
            .append(".")
            .toString());
    // Writes the marker only after the log line, so the log announces the target version.
    PrimefacesVersion.setCurrent(getProject().getProject());
  }
  
  private PrimefacesVersion getPrimefacesVersion()
  {
    return PrimefacesVersion.of(getProject().getProject());
  }

  public static final class Factory implements IIvyProjectConverterFactory
  {
    @Override
    public String name()
    {
      return "Convert project to use latest Primefaces version";
    }

    @Override
    public int order()
    {
      // Lower than the portal factory's 110.
      return 100;
    }

    @Override
    public IIvyProjectConverter createProjectConverter(IIvyProject project)
    {
      return new PrimefacesConverter(project);
    }
    
  }
}
