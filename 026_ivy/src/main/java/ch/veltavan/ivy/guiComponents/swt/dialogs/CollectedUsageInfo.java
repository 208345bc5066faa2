package ch.veltavan.ivy.guiComponents.swt.dialogs;

/**
 * Collects usages from many threads, so every method is synchronized.
 */
public class CollectedUsageInfo
{
  private static final String INVALID = "<INVALID>";

  private int usages = 0;
  private String projectName;
  private String processName;

  /**
   * Informs the info about a new usage of this element.
   * 
   * If we get a different process or project name
   * lets set these to invalid. Since we are missing some information most likely
   * user needs to look into code to check the particular process or project. 
   * So we just replace the name with <INVALID>.
   * 
   * @param projName
   * @param procName
   */
  public synchronized void newUsage(String projName, String procName)
  {
    this.usages++;
    // The first usage fixes the names. A later differing name switches them to INVALID, and once
    // INVALID they stay INVALID.
    if (this.projectName == null)
    {
      this.projectName = projName;
    }
    // different project?
    else if (this.projectName != INVALID && !this.projectName.equals(projName))
    {
      // more than one project
      this.projectName = INVALID;
    }
    if (this.processName == null)
    {
      this.processName = procName;
    }
    // different process?
    else if (this.processName != INVALID && !this.processName.equals(procName))
    {
      // more than one process
      this.processName = INVALID;
    }
  }

  /**
   * Gets the information about the place 
   * where this element is used.
   * 
   * Returns "project > process" if all usages share one process name,
   * only the project name if the usages are in different processes of one project,
   * and an empty string otherwise.
   */
  public synchronized String getPath()
  {
    StringBuilder info = new StringBuilder();
    // If only the project differs, the output reads "<INVALID> > process".
    if (processName != INVALID)
    {
      info.append(projectName);
      info.append(" > ");
      info.append(processName);
    }
    else if (projectName != INVALID)
    {
      info.append(projectName);
    }
    return info.toString();
  }

  /**
   * Gets a short message to be displayed at the end of the usage info
   */
  public synchronized String getUsageMessage()
  {
    StringBuilder usageBuilder = new StringBuilder();
    usageBuilder.append(" (");
    // 3 usages give " (3 usages)", while 1 or 0 give " (one usage)". The leading space lets the
    // text follow the path directly.
    if (usages > 1)
    {
      usageBuilder.append(usages);
      usageBuilder.append(" usages");
    }
    else
    {
      usageBuilder.append("one usage");
    }

    usageBuilder.append(")");
    return usageBuilder.toString();
  }

}
