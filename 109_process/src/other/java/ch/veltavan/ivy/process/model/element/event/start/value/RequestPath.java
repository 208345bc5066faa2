/*
 * Request link for a process element: the element's PID, the process name, a link name, and a flag
 * that decides whether the element's raw PID appears in the path. Instances come only from
 * RequestPathBuilder, which needs all three values before toProcessRelativePath or
 * toElementRelativePath, or from appendExtension on an existing path. getLinkPath starts with the
 * process GUID, while getUserFriendlyRequestPath starts with the readable process name.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Representation of a web link.
 */
public class RequestPath {

  /**
   * Known link suffixes; get() adds the separator in front, giving ".ivp" or ".iot".
   */
  public enum Extension {
    IVP("ivp"),
    IOT("iot");

    public static final String SEPARATOR = ".";
    private final String extension;

    private Extension(String ext) {
      this.extension = ext;
    }

    public String get() {
      return SEPARATOR + extension;
    }
  }

  private final ProcessName processName;
  private final PID elementId;
  private final String linkName;
  /**
   * When true, the raw PID sits between the process part and the link name.
   */
  private final boolean isElementRelative;

  private RequestPath(PID elementId, ProcessName processName, String linkName, boolean isElementRelative) {
    API.checkNotNull(processName, "processName");
    API.checkNotEmpty(linkName, "linkName");
    API.checkNotNull(elementId, "elementId");

    this.processName = processName;
    this.linkName = linkName;
    this.elementId = elementId;
    this.isElementRelative = isElementRelative;
  }

  /**
   * Replaces only the text after the last dot, because substringBeforeLast returns the whole link
   * when it has no dot; with IOT, start.ivp gives start.iot, start gives start.iot, and a.b.ivp
   * gives a.b.iot.
   */
  public RequestPath appendExtension(Extension extension) {
    API.checkNotNull(extension, "extension");
    var linkWithoutExtension = StringUtils.substringBeforeLast(linkName, Extension.SEPARATOR);
    return new RequestPath(elementId, processName, linkWithoutExtension + extension.get(), isElementRelative);
  }

  /**
   * With process name N, raw pid P and link start.ivp, this gives N/start.ivp when
   * process-relative and N/P/start.ivp when element-relative.
   */
  public String getUserFriendlyRequestPath() {
    StringBuilder builder = new StringBuilder();
    builder.append(processName.toString());
    if (isElementRelative) {
      builder.append('/');
      builder.append(elementId.getRawPid());
    }
    builder.append("/");
    builder.append(linkName);
    return builder.toString();
  }

  /**
   * Same shape as the user-friendly path but starts with the process GUID G taken from the element
   * PID, giving G/start.ivp or G/P/start.ivp.
   */
  public String getLinkPath() {
    StringBuilder builder = new StringBuilder();
    builder.append(elementId.getProcessGuid());
    if (isElementRelative) {
      builder.append('/');
      builder.append(elementId.getRawPid());
    }
    builder.append('/');
    builder.append(linkName);
    return builder.toString();
  }

  public String getLinkName() {
    return linkName;
  }

  public ProcessName getProcessName() {
    return processName;
  }
  @Override
  public String toString() {
    return getLinkPath();
  }

  /**
   * The process name is not compared, so paths that differ only in the process name are equal;
   * hashCode uses the same three fields, and the instanceof test returns false for null.
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof RequestPath)) {
      return false;
    }
    if (this == other) {
      return true;
    }

    var otherPath = (RequestPath)other;
    return new EqualsBuilder()
            .append(elementId, otherPath.elementId)
            .append(linkName, otherPath.linkName)
            .append(isElementRelative, otherPath.isElementRelative).isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(elementId).append(linkName).append(isElementRelative).toHashCode();
  }

  public static RequestPathBuilder create() {
    return new RequestPathBuilder();
  }

  public static class RequestPathBuilder {

    private PID processElementId;
    private String linkName;
    private ProcessName processName;

    /**
     * Rejects a PID whose field id is empty, because such a PID names only a process and not an
     * element within it.
     */
    public RequestPathBuilder forElement(PID processElementId) {
      API.checkParameterNotNull(processElementId,"processElementId");

      if (processElementId.getFieldId().isEmpty()) {
        throw new IllegalArgumentException("Given processElementId parameter "
                + "must be a valid process element id PID. It is only a process id.");
      }

      this.processElementId = processElementId;
      return this;
    }

    public RequestPathBuilder withLinkName(String linkName) {
      API.checkParameterNotEmpty(linkName, "linkName");

      this.linkName = linkName;
      return this;
    }

    public RequestPathBuilder withProcessName(ProcessName processName) {
      API.checkParameterNotNull(processName,"processName");

      this.processName = processName;
      return this;
    }

    /**
     * The setters check their own arguments, so this catches only values never set, reporting the
     * first missing one in the order process name, link name, element id.
     */
    private void check() {
      if (processName == null) {
        throw new IllegalStateException("Process name was not provided");
      }
      if (linkName == null) {
        throw new IllegalStateException("Link name was not provided");
      }
      if (processElementId == null) {
        throw new IllegalStateException("Process element id was not provided");
      }
    }

    /**
     * The builder can be reused, and each call creates a new path from its current values.
     */
    public RequestPath toProcessRelativePath() {
      check();
      return new RequestPath(processElementId, processName, linkName,  false);
    }

    public RequestPath toElementRelativePath() {
      check();
      return new RequestPath(processElementId, processName, linkName, true);
    }
  }
}
