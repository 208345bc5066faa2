/*
 * Turns an outgoing link name, an element PID and a process name into a request path relative to
 * that element, built once in the constructor and only read afterwards.
 */
package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.ProcessName;

public class ProcessLink
{
  private final RequestPath requestPath;

  public ProcessLink(String outLinkName, PID pid, ProcessName processName)
  {
    // All three inputs are checked before building starts.
    API.checkNotNull(outLinkName, "outLinkName");
    API.checkNotNull(pid, "pid");
    API.checkNotNull(processName, "processName");

    requestPath = RequestPath.create()
      .forElement(pid)
      .withLinkName(outLinkName)
      .withProcessName(processName)
      .toElementRelativePath();
  }

  public RequestPath getRequestPath()
  {
    return requestPath;
  }
}
