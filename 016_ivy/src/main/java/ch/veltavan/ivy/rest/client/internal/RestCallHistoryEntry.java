/*
 * Immutable snapshot of one finished or failed REST call: timing, request method and URL, user,
 * response status and, when recording is enabled, the request and response content. The getters
 * marked @MItem are the items of a JMX composite, so each entry can be inspected as a managed
 * value. Entries sort by how long the call took.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;

import javax.ws.rs.core.Response;

@MComposite
class RestCallHistoryEntry implements Comparable<RestCallHistoryEntry>
{

  private final IProcessModelVersion processModelVersion;
  private final IProcessElement processElement;
  private final long executionTimeInNanoSeconds;
  private final Response.StatusType responseStatus;
  /**
   * Not final, because failed() may set the error after construction.
   */
  private Exception error;
  private final Date executionTimestamp;
  private final String requestUrl;
  private final String requestMethod;
  private final String userName;
  private final String response;
  private final String request;

  public RestCallHistoryEntry(
          IProcessModelVersion processElementVersion,
          IProcessElement processElement,
          RequestInfo request,
          ResponseInfo response,
          Exception error,
          long nanoTime, boolean recordingEnabled)
  {
    this.processModelVersion = processElementVersion;
    this.processElement = processElement;
    this.executionTimestamp = request.timestamp();
    this.requestMethod = request.method();
    this.requestUrl = request.url();
    this.userName = request.userName();
    // Request and response content are kept only when recordingEnabled is true.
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
    // Integer division truncates, for example 1,234,567 ns becomes 1234 µs.
    return executionTimeInNanoSeconds / 1000;
  }

  @MItem
  public int getResponseStatusCode()
  {
    // -1 marks an entry without a response status, such as a call that failed before any response
    // arrived.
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
    // An empty string stands for a call made outside any process element.
    return processElement != null ? processElement.getId().getRawPid() : "";
  }

  @MItem
  public String getProcessModelVersionVersionName()
  {
    return new StringBuilder(String.valueOf(processModelVersion.getApplication().getName()))
            .append("/")
            .append(processModelVersion.getVersionName())
            .toString();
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

  void failed(Exception failReason)
  {
    if (error == null)
    { // set only initial failure
      error = failReason;
    }
  }

  @Override
  public int compareTo(RestCallHistoryEntry other)
  {
    // Orders by duration, not by timestamp, so the fastest call sorts first.
    return Long.compare(this.executionTimeInNanoSeconds, other.executionTimeInNanoSeconds);
  }
}
