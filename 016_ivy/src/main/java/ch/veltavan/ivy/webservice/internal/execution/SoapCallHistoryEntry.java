/*
 * One recorded SOAP call, shown in JMX as a composite of endpoint, port, operation name, duration,
 * timestamp and error. Ordering uses only the execution time, which the slowest-calls list of
 * ExternalSoapWebService relies on.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.net.URL;
import java.time.Instant;

@MComposite
public class SoapCallHistoryEntry implements Comparable<SoapCallHistoryEntry> {

  private final URL endpoint;
  private final Operation operation;
  private final long executionTimeMs;
  private final Instant instant;
  private final Exception error;

  public SoapCallHistoryEntry(URL endpoint, long executionTimeMs, Instant instant,
          Operation operation, Exception error) {
    this.endpoint = endpoint;
    this.executionTimeMs = executionTimeMs;
    this.instant = instant;
    this.operation = operation;
    this.error = error;
  }

  @MItem
  public String getEndpoint() {
    // Calls toString on the stored URL, so an entry built with a null endpoint throws here when
    // read.
    return endpoint.toString();
  }

  @MItem
  public String getPort() {
    return operation.getPort();
  }

  @MItem
  public String getOperation() {
    return operation.getName();
  }

  @MItem
  public long getExecutionTimeInMilliSeconds() {
    return executionTimeMs;
  }

  @MItem
  public Instant getTimestamp() {
    return instant;
  }

  @MItem
  public Exception getError() {
    return error;
  }

  @Override
  public int compareTo(SoapCallHistoryEntry other) {
    // Only durations are compared: 120 ms against 80 ms gives a positive result, and two different
    // calls of equal duration compare as 0 although equals, inherited from Object, treats them as
    // different.
    return Long.compare(this.getExecutionTimeInMilliSeconds(), other.getExecutionTimeInMilliSeconds());
  }
}
