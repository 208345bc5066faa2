/*
 * Immutable snapshot of one finished or failed REST call, exposed through JMX as a composite. Only
 * the error field may be set later. Request and response bodies are kept only when recording was
 * enabled. Entries sort by execution time.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;

import javax.ws.rs.core.Response;

@MComposite
public class RestCallHistoryEntry implements Comparable<RestCallHistoryEntry>
{
  private final IProcessModelVersion processModelVersion;
  private final IProcessElement processElement;
  private final long executionTimeInNanoSeconds;
  private final Response.StatusType responseStatus;
  private Exception error;
  private final Date executionTimestamp;
  private final String requestUrl;
  private final String requestMethod;
  private final String userName;
  private final String response;
  private final String request;
  
  public RestCallHistoryEntry(IProcessModelVersion processElementVersion, IProcessElement processElement,
          RequestInfo request, ResponseInfo response, Exception error, long nanoTime, boolean recordingEnabled)
  {
    processModelVersion = processElementVersion;
    this.processElement = processElement;
    // The timestamp is null when the request filter never ran.
    this.executionTimestamp = request.timestamp();
    this.requestMethod = request.method();
    this.requestUrl = request.url();
    this.userName = request.userName();
    // Without recording, both bodies become the "n.a." sentinel.
    this.request = request.contentIfEnabled(recordingEnabled);
    this.responseStatus = response.status();
    this.response = response.contentIfEnabled(recordingEnabled);
    this.error = error;
    this.executionTimeInNanoSeconds = nanoTime;
    
  }

  @MItem
  public Date getExecutionTimestamp()
  {
    return executionTimestamp;
  }

  @MItem
  public long getExecutionTimeInMicroSeconds()
  {
    // Integer division truncates; for example, 1,999 ns becomes 1 µs.
    return executionTimeInNanoSeconds / 1000;
  }

  @MItem
  public int getResponseStatusCode()
  {
    // The value is -1 when no response status was captured, for example after a failure before any
    // response arrived.
    return responseStatus != null ? responseStatus.getStatusCode() : -1;
  }

  @MItem
  public String getResponseStatusReasonPhrase()
  {
    return responseStatus != null ? responseStatus.getReasonPhrase() : "";
  }

  @MItem
  public Exception getError()
  {
    return error;
  }

  @MItem
  public String getRequestUrl()
  {
    return requestUrl;
  }

  @MItem
  public String getRequestMethod()
  {
    return requestMethod;
  }

  @MItem
  public String getProcessElementId()
  {
    // The id is empty when the call was made outside a process element.
    return processElement != null ? processElement.getId().getRawPid() : "";
  }

  @MItem
  public String getProcessModelVersionVersionName()
  {
    // This builds "application/version", for example "shop/2".
    return processModelVersion.getApplication().getName() + "/" + processModelVersion.getVersionName();
  }

  @MItem
  public String getUserName()
  {
    return userName;
  }
  
  @MItem
  public String getResponse()
  {
    return response;
  }
  
  @MItem
  public String getRequest()
  {
    return request;
  }
  
  /**
   * Remembers the first occurred issue and set this type of failure reason.
   * Afterwards this failure reason can not be changed anymore.
   */
  void failed(Exception failReason)
  {
    if(error == null)
    {
      error = failReason;
    }
  }

  @Override
  public int compareTo(RestCallHistoryEntry other)
  {
    // Entries are ordered by duration, not by timestamp, so the shortest call sorts first.
    return Long.compare(executionTimeInNanoSeconds, other.executionTimeInNanoSeconds);
  }
}
