/*
 * Aggregates repeated usages of one item, counting calls and keeping a project and process name
 * only while every usage agrees on it. newUsage updates these under the object's lock, and getPath
 * and getUsageMessage render them as text.
 */
package ch.veltavan.ivy.process.config.collector;

public class CollectedUsageInfo
{
  /**
   * Marks a name that differed between usages; it is compared by reference, so once set it is
   * never replaced.
   */
  private static final String INVALID = "<INVALID>";

  private int usages = 0;
  private String projectName;
  private String processName;

  public synchronized void newUsage(String projName, String procName)
  {
    usages++;

    if (projectName == null)
    {
      projectName = projName;
    }
    else
    {
      // Usages from projects A, A, then B keep A until the third call switches it to INVALID.
      if (projectName != INVALID && !projectName.equals(projName))
      {
        projectName = INVALID;
      }
    }

    if (processName == null)
    {
      processName = procName;
    }
    else
    {
      if (processName != INVALID && !processName.equals(procName))
      {
        processName = INVALID;
      }
    }
  }

  public synchronized String getPath()
  {
    StringBuilder info = new StringBuilder();
    // A mixed process with a common project yields just the project name, and a mixed project
    // yields an empty string.
    if (processName != INVALID && projectName != INVALID)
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

  public synchronized String getUsageMessage()
  {
    StringBuilder usageBuilder = new StringBuilder();
    usageBuilder.append(" (");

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

  public String getProcessName()
  {
    return processName;
  }

  public String getProjectName()
  {
    return projectName;
  }

  public int getUsages()
  {
    return usages;
  }
}
