/*
 * Holds a slash-separated request path of the form processPath/elementPid/linkName and splits it
 * back into its parts. It can wrap an existing string or join the parts itself, with the process
 * GUID of the PID as the default process path.
 */
package ch.veltavan.ivy.workflow.internal.value;

import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.StringUtils;

public class RequestPath
{

  private static final String PATH_SEPARATOR = "/";

  private final String requestPath;

  public RequestPath(String requestPath)
  {
    this.requestPath = requestPath;
  }

  public RequestPath(PID processElementId, String linkName)
  {
    // The PID's process GUID becomes the process path, so for this form getProcessGuid and
    // getProcessPath agree when the GUID holds no slash.
    this(processElementId.getProcessGuid(), processElementId, linkName);
  }

  public RequestPath(String processPath, PID processElementId, String linkName)
  {
    // Joining e.g. "a/b", element "e1" and link "start.ivp" gives "a/b/e1/start.ivp".
    requestPath = processPath + PATH_SEPARATOR + processElementId.getRawPid() + PATH_SEPARATOR + linkName;
  }

  
  /**
   * Takes the second-to-last segment. For "a/b/e1/start.ivp" this gives "e1",
   * while getProcessPath gives "a/b".
   */
  public PID getProcessElementId()
  {
    String pid = requestPath;
    pid = StringUtils.substringBeforeLast(pid, PATH_SEPARATOR);
    pid = StringUtils.substringAfterLast(pid, PATH_SEPARATOR);
    return PID.of(pid);
  }

  public String getLinkName()
  {
    // Last segment; a path with no slash yields an empty string, since substringAfterLast gives ""
    // when the separator is missing.
    return StringUtils.substringAfterLast(requestPath, PATH_SEPARATOR);
  }

  public String getProcessGuid()
  {
    // First segment only: "a/b/e1/start.ivp" gives "a", and a path without a slash is returned
    // whole.
    return StringUtils.substringBefore(requestPath, PATH_SEPARATOR);
  }

  public String toPath()
  {
    return requestPath;
  }
  
  public String getProcessPath()
  {
    String processPath = StringUtils.substringBeforeLast(requestPath, PATH_SEPARATOR);
    // With only two segments, e.g. "e1/start.ivp", the first step gives "e1" and the second leaves
    // it unchanged, because substringBeforeLast returns the input when no slash is left.
    return StringUtils.substringBeforeLast(processPath, PATH_SEPARATOR);
  }

}
