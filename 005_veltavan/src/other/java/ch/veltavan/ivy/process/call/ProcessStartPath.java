package ch.veltavan.ivy.process.call;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.checking.CommonFormats;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A process start path that is relative when no project is set and absolute when one is.
 */
public class ProcessStartPath
{
  private String fGuidPath;
  private String fReadablePath;
  private final Project fProcessModelVersion;
  
  public ProcessStartPath(String guidPath)
  {
    this(null, guidPath, null);
  }

  public ProcessStartPath(String guidPath,String readablePath)
  {
    this(null, guidPath, readablePath);
  }

  /**
   * Constructs a relative or absolute (if pmv given) guid path only object.
   * @param project the ProcessModelVersion or null
   * @param guidPath the process start path
   */
  public ProcessStartPath(Project project, String guidPath)
  {
    this(project, guidPath, null);
  }
  
  /**
   * Constructs a relative or absolute (if pmv given) human readable path object.
   * @param project the ProcessModelVersion or null
   * @param guidPath the process start path
   * @param readablePath the human readable name
   */
  public ProcessStartPath(Project project, String guidPath, String readablePath)
  {
    this.fProcessModelVersion = project;
    this.fGuidPath = guidPath;
    // The stored guid path is the value returned by the format check, not the raw argument.
    this.fGuidPath = CommonFormats.PROCESSSTART_PATH.check(guidPath);
    // Collapses every run of whitespace, including line breaks, to one space. For example,
    // "Order\n\tEntry" becomes "Order Entry".
    this.fReadablePath = removeLineBreaks(readablePath);
  }
  
  private String removeLineBreaks(String text)
  {
    return text == null ? null : text.replaceAll("\\s+", " ");
  }

  public Project getProcessModelVersion()
  {
    return fProcessModelVersion;
  }

  public String getGuidPath()
  {
    return fGuidPath;
  }

  public String getHumanReadablePath()
  {
    return fReadablePath;
  }

  public void setHumanReadablePath(String readablePath)
  {
    // Unlike the constructor, this stores the text as given, without collapsing whitespace.
    this.fReadablePath = readablePath;
  }

  public boolean isRelative()
  {
    if(fProcessModelVersion==null)
    {
      return true;
    }
    return false;
  }
  
  public boolean isAbsolute()
  {
    if(fProcessModelVersion!=null)
    {
      return true;
    }
    return false;
  }
  
  public ProcessStartPath toAbsoluteStartPath(Project project)
  {
    // forceCreation is true here, so this never throws, even on an already absolute path.
    return toAbsoluteStartPath(project, true);
  }
  
  /**
   * Transforms a ProcessStartPath into an absolute one; the specified
   * project will be associated to the absolute start path
   * @param project
   * @param forceCreation  if false a runtimeException is thrown if already absolute
   * @return the newly created ProcessStartPath with set PmV
   */
  public ProcessStartPath toAbsoluteStartPath(Project project, boolean forceCreation)
  {
    // With forceCreation false, only relative paths may be converted.
    if (isAbsolute() && !forceCreation)
    {
      throw new UnsupportedOperationException(
              "Can only be called on relative ProcessStartPaths");
    }
    // Always returns a new object; this one is left unchanged.
    return new ProcessStartPath(project, fGuidPath, fReadablePath);
  }

  /**
   * Returns the most descriptive string - the fReadablePath if possible, the fGuidPath
   * otherwise
   */
  public String getDisplayString()
  {
    return (fReadablePath!=null)?fReadablePath:fGuidPath;
  }
  
  @Override
  public String toString()
  {
    // Example: a relative path "abc/start.ivp" named "Start" prints as "[R] abc/start.ivp
    // (Start)".
    return (isAbsolute()?"[A] "+fProcessModelVersion+":":"[R] ") +
        fGuidPath+(fReadablePath==null?"":" ("+fReadablePath+")");
  }
  
  @Override
  public boolean equals(Object obj)
  {
    // Also rejects null, because instanceof is false for null.
    if (!(obj instanceof ProcessStartPath))
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }

    ProcessStartPath psp = (ProcessStartPath) obj;

    // The readable path is not compared, so paths that differ only in display name are equal.
    // hashCode uses the same two fields to stay consistent.
    return new EqualsBuilder()
        .append(this.fGuidPath, psp.fGuidPath)
        .append(this.fProcessModelVersion,psp.fProcessModelVersion)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
    .append(this.fGuidPath)
    .append(this.fProcessModelVersion)
    .toHashCode();
  }
}
