package ch.veltavan.ivy.bpm.exec.internal.acl;

import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;

public class ProcessEntryPathConverter
{
  /**
   * Converts the request path as defined in the process model into a
   * ProcessEntryPath as understood by the BPM Engine.
   * 
   * @param requestPath The request path of the process model
   * @return The converted ProcessEntryPath
   */
  public static ProcessEntryPath convertLinkPath(RequestPath requestPath)
  {
    // Only the link path of the request path is carried over; nothing else from it is used.
    return ProcessEntryPath.build().withPath(requestPath.getLinkPath()).toPath();
  }
}
