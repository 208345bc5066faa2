/*
 * Immutable value describing the request path of a start element. It holds a process name, the
 * element's PID, a link name, and whether the element id forms a path segment. Instances are made
 * only through the nested builder or by appendExtension. It renders two forms: a user-friendly one
 * prefixed by the process name, and a link path prefixed by the process guid taken from the
 * element PID. toString returns the link path.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RequestPath
{
  /**
   * Known link suffixes. get() prepends the separator, so IVP yields ".ivp" and IOT yields ".iot".
   */
  public enum Extension
  {
    IVP("ivp"),
    IOT("iot");

    public final static String SEPARATOR = ".";

    private final String extension;

    Extension(String ext)
    {
      extension = ext;
    }

    public String get()
    {
      return new StringBuilder(SEPARATOR).append(extension).toString();
    }
  }

  private ProcessName processName;
  private PID elementId;
  private String linkName;
  /**
   * When true, both rendered forms insert the element's raw PID as an extra segment between the
   * prefix and the link name.
   */
  private boolean isElementRelative;

  /**
   * Requires a non-null process name and element id and a non-empty link name. Both the builder
   * and appendExtension pass through these checks.
   */
  private RequestPath(PID elementId, ProcessName processName, String linkName, boolean isElementRelative)
  {
    API.checkNotNull(processName,"processName");
    API.checkNotEmpty(linkName,"linkName");
    API.checkNotNull(elementId,"elementId");
    this.processName = processName;
    this.linkName = linkName;
    this.elementId = elementId;
    this.isElementRelative = isElementRelative;
  }

  public RequestPath appendExtension(Extension extension)
  {
    API.checkNotNull(extension,"extension");
    // Drops everything from the last "." onward before adding the new suffix: "start.iot" with IVP
    // becomes "start.ivp". A link without "." is kept whole, so "start" becomes "start.ivp". A new
    // instance is returned and this one is unchanged.
    String linkWithoutExtension = StringUtils.substringBeforeLast(this.linkName, Extension.SEPARATOR);
    return new RequestPath(elementId, processName, new StringBuilder(linkWithoutExtension).append(extension.get()).toString(),isElementRelative);
  }

  /**
   * Renders the process name, then the raw PID segment only if element-relative, then the link
   * name. For a process named Main and link start.ivp, the result is "Main/start.ivp" when
   * process-relative.
   */
  public String getUserFriendlyRequestPath()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(processName.toString());
    if(isElementRelative)
    {
      builder.append('/');
      builder.append(elementId.getRawPid());
    }
    builder.append("/");
    builder.append(this.linkName);
    return builder.toString();
  }

  /**
   * Same shape as the user-friendly form, but it starts with the process guid from the element PID
   * instead of the process name.
   */
  public String getLinkPath()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(this.elementId.getProcessGuid());
    if(isElementRelative)
    {
      builder.append('/');
      builder.append(elementId.getRawPid());
    }
    builder.append('/');
    builder.append(this.linkName);
    return builder.toString();
  }

  public String getLinkName()
  {
    return this.linkName;
  }

  public ProcessName getProcessName()
  {
    return processName;
  }

  @Override
  public String toString()
  {
    return getLinkPath();
  }

  @Override
  public boolean equals(Object other)
  {
    if(!(other instanceof RequestPath))
    {
      return false;
    }
    if (this == other)
    {
      return true;
    }
    RequestPath otherPath = (RequestPath)other;
    return new EqualsBuilder()
            .append(elementId, otherPath.elementId)
            .append(linkName, otherPath.linkName)
            .append(isElementRelative, otherPath.isElementRelative)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same three fields that equals compares, keeping the two consistent.
    return new HashCodeBuilder()
            .append(elementId)
            .append(linkName)
            .append(isElementRelative)
            .toHashCode();
  }

  public static RequestPathBuilder create()
  {
    return new RequestPathBuilder();
  }

  /**
   * Each setter validates its argument immediately. The terminal methods then check that all three
   * values were supplied.
   */
  public static class RequestPathBuilder
  {
    private PID processElementId;
    private String linkName;
    private ProcessName processName;

    public RequestPathBuilder forElement(PID processElementId)
    {
      API.checkParameterNotNull(processElementId,"processElementId");
      // A PID with an empty field id identifies only a process, not an element within it, and is
      // rejected here.
      if(processElementId.getFieldId().isEmpty())
      {
        throw new IllegalArgumentException("Given processElementId parameter must be a valid process element id PID. It is only a process id.");
      }
      this.processElementId = processElementId;
      return this;
    }

    public RequestPathBuilder withLinkName(String linkName)
    {
      API.checkParameterNotEmpty(linkName,"linkName");
      this.linkName = linkName;
      return this;
    }

    public RequestPathBuilder withProcessName(ProcessName processName)
    {
      API.checkParameterNotNull(processName,"processName");
      this.processName = processName;
      return this;
    }

    /**
     * Throws IllegalStateException for the first missing value, checked in the order process name,
     * link name, element id.
     */
    private void check()
    {
      if(processName == null)
      {
        throw new IllegalStateException("Process name was not provided");
      }
      if(linkName == null)
      {
        throw new IllegalStateException("Link name was not provided");
      }
      if(processElementId == null)
      {
        throw new IllegalStateException("Process element id was not provided");
      }
    }

    /**
     * The element id is still stored and still counts for equality, but it is left out of both
     * rendered paths.
     */
    public RequestPath toProcessRelativePath()
    {
      this.check();
      return new RequestPath(processElementId, processName, linkName, false);
    }

    public RequestPath toElementRelativePath()
    {
      this.check();
      return new RequestPath(processElementId, processName, linkName, true);
    }
  }
}
