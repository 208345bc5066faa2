package ch.veltavan.ivy.process.call;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.checking.CommonFormats;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Defines a unique path to a start step of a process.
 */
public class ProcessStartPath
{
  /**
   * The guid path and the process model version form the identity. A null version makes the path
   * relative.
   */
  private String fGuidPath;
  private String fReadablePath;
  private final IProcessModelVersion fProcessModelVersion;

  /**
   * Create a new ProcessStartPath
   * @param guidPath process guid and guid of the targeted start.
   *        Must be in format {pid}/{elementPid}
   */
  public ProcessStartPath(String guidPath)
  {
    // Relative path with no process model version and no readable path.
    this(null, guidPath, null);
  }

  /**
   * Create a new ProcessStartPath.
   * @param guidPath process guid and guid of the targeted start.
   *        Must be in format {pid}/{elementPid}
   * @param readablePath human readable path of the process start
   */
  public ProcessStartPath(String guidPath, String readablePath)
  {
    this(null, guidPath, readablePath);
  }
  
  /**
   * Create a new ProcessStartPath for a specified process model version.
   * @param processModelVersion the target process model version. It contains the namespace
   * of the target process (application & version).
   * @param guidPath process guid and guid of the targeted start, with respect to the given namespace
   */
  public ProcessStartPath(IProcessModelVersion processModelVersion, String guidPath)
  {
    this(processModelVersion, guidPath, null);
  }
  
  /**
   * Create a new ProcessStartPath for a specified process model version.
   * @param processModelVersion the target process model version. It contains the namespace
   * of the target process (application & version).
   * @param guidPath process guid and guid of the targeted start, with respect to the given namespace
   * @param readablePath human readable path of the process start
   */
  public ProcessStartPath(IProcessModelVersion processModelVersion, String guidPath, String readablePath)
  {
    fProcessModelVersion = processModelVersion;
    fGuidPath = guidPath;
    // The value is validated against the process start path format, and the checked result
    // replaces the raw argument.
    fGuidPath = CommonFormats.PROCESSSTART_PATH.check(guidPath);
    // Runs of whitespace, line breaks included, collapse to one space. For example, "Main\n
    // Start" becomes "Main Start". Null stays null.
    fReadablePath = removeLineBreaks(readablePath);
  }

  private String removeLineBreaks(String readablePath)
  {
    return (readablePath == null) ? null : readablePath.replaceAll("\\s+", " ");
  }

  /**
   * @return the targeted process model version.
   */
  public IProcessModelVersion getProcessModelVersion()
  {
    return fProcessModelVersion;
  }

  /**
   * @return the guid path of the referenced process start.<br>
   * Example: <code>Z184346960DF74F9/1611681424A20429-f8</code>
   */
  public String getGuidPath()
  {
    return fGuidPath;
  }

  /**
   * @return the human readable path. Note that this path is not unique.
   */
  public String getHumanReadablePath()
  {
    return fReadablePath;
  }

  /**
   * @param readablePath defines the human readable path for this {@link ProcessStartPath}
   */
  public void setHumanReadablePath(String readablePath)
  {
    // Stored as given, without the whitespace collapsing that the constructor applies.
    fReadablePath = readablePath;
  }

  /**
   * @return true if this {@link ProcessStartPath} does not reference a specific {@link IProcessModelVersion}.
   * <br>
   * In other words this path cannot be directly executed.
   */
  public boolean isRelative()
  {
    // Always the exact inverse of isAbsolute(); both depend only on the version being null.
    if (fProcessModelVersion == null)
    {
      return true;
    }
    return false;
  }

  /**
   * @return true if this {@link ProcessStartPath} is absolute, like if it was used in
   * {@link #ProcessStartPath(IProcessModelVersion, String)}. <br>
   * If this flag is true an execution of this {@link ProcessStartPath} is possible using the {@link ProcessRunner}.<br>
   */
  public boolean isAbsolute()
  {
    if (fProcessModelVersion != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Convert a relative to an absolute process start path.
   * @param processModelVersion The process model version of the process into which this process start will point to.
   * @return A new process start path with a specified process model version.
   */
  public ProcessStartPath toAbsoluteStartPath(IProcessModelVersion processModelVersion)
  {
    // Passes force=true, so this overload also re-targets an already absolute path instead of
    // throwing.
    return toAbsoluteStartPath(processModelVersion, true);
  }

  /**
   * Convert a relative to an absolute process start path.
   * @param processModelVersion The process model version of the process into which this process start will point to.
   * @return A new process start path with a specified process model version.
   */
  public ProcessStartPath toAbsoluteStartPath(IProcessModelVersion processModelVersion, boolean force)
  {
    // Only a non-forced call rejects an absolute path. The result is always a new instance, and
    // this one stays unchanged.
    if (isAbsolute() && !force)
    {
      throw new UnsupportedOperationException("Can only be called on relative ProcessStartPaths");
    }
    return new ProcessStartPath(processModelVersion, fGuidPath, fReadablePath);
  }

  /**
   * @return the human readable process start path or the relative path if no human readable path is defined
   */
  public String getDisplayString()
  {
    // The readable path wins when set, for example "Main Start" instead of "pid/elementPid".
    return (fReadablePath != null ? fReadablePath : fGuidPath);
  }

  @Override
  public String toString()
  {
    // For example, "[R] pid/elementPid (Main Start)" for a relative path, or "[A]
    // <version>:pid/elementPid" for an absolute one.
    return (isAbsolute() ? "[A] " + fProcessModelVersion + ":" : "[R] ")
            + fGuidPath + (fReadablePath == null ? "" : " (" + fReadablePath + ")");
  }

  @Override
  public boolean equals(Object obj)
  {
    // A null argument fails the instanceof test and yields false.
    if (!(obj instanceof ProcessStartPath))
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    ProcessStartPath other = (ProcessStartPath) obj;
    // The readable path is left out, so paths differing only in display text are equal. This must
    // stay in step with hashCode.
    return new EqualsBuilder().append(fGuidPath, other.fGuidPath).
            append(fProcessModelVersion, other.fProcessModelVersion).
            isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(fGuidPath).append(fProcessModelVersion).toHashCode();
  }  
}
