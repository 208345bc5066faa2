/*
 * Holds one configured REST client of an application together with its runtime statistics, exposed
 * through JMX annotations: an error counter, a call counter, a recent-call history and a list of
 * the slowest calls. Calls are created through a WebTargetFactory that receives a RestCallFactory
 * pointing back at this object. Finished calls report back through callExecuted or callFailed,
 * which feed both lists. It also carries the request/response recording switch and its byte limit,
 * and the connection-pool health check built on this client's pool statistics.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.rest.client.RestClient;
import ch.veltavan.ivy.rest.client.health.impl.RestClientConnectionPoolCheck;
import ch.veltavan.util.collections.BoundedGreatestList;
import ch.veltavan.util.collections.HistoryQueue;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.util.Comparator;
import java.util.List;

import javax.management.ObjectName;
import javax.ws.rs.client.WebTarget;

import org.apache.http.pool.PoolStats;
import org.glassfish.jersey.CommonProperties;

@MBean(value = "ivy Engine:type=External REST Web Service,application=#{app.name},name=#{mBeanName}",
    description = "Provides information about the execution of an external REST web service.")
public class ExternalRestWebService {

  @MInclude
  private final WebTargetFactory webTargetFactory;

  private final RestClient configuration;

  @MInclude
  private final EventCounter errors = new EventCounter("errors",
      "Number of errors while calling the external rest web service.");

  @MInclude
  private final OperationExecutionCounter calls = new OperationExecutionCounter("calls",
      "Number of web rest service calls", "process", "call");

  /**
   * Both lists start with room for 20 entries; their limits can be changed at runtime through the
   * writable JMX attributes below.
   */
  private final HistoryQueue<RestCallHistoryEntry> callHistory = new HistoryQueue<>(20);

  /**
   * Ranks entries by the natural ordering of RestCallHistoryEntry.
   */
  private final BoundedGreatestList<RestCallHistoryEntry> slowestCalls = new BoundedGreatestList<>(20, Comparator.<RestCallHistoryEntry>naturalOrder());

  @MAttribute(description = "Records the request and response", isWritable = true)
  private boolean recordRequestResponse = false;

  @MAttribute(description = "Maximum bytes of the request and response entity to record", isWritable = true)
  private int maxEntityBytesToRecord;

  private final IApplication app;
  private final RestClientConnectionPoolCheck poolFullCheck;

  public ExternalRestWebService(IApplication app, RestClient configuration) {
    this.app = app;
    this.configuration = configuration;
    // For the entity size, e.g. a client-specific maxSize of 1000 wins over a general 4096. With
    // neither set, 8192 is used.
    var propMap = configuration.properties();
    // client specific entity size wins over the general logging entity size
    setMaxEntityBytesToRecord(CommonProperties.getValue(propMap, "jersey.config.client.logging.entity.maxSize",
                              CommonProperties.getValue(propMap, "jersey.config.logging.entity.maxSize", 8192)));
    this.webTargetFactory = new WebTargetFactory(app, configuration, new RestCallFactory(this));
    // Must stay after the assignments of app and configuration, since the check's constructor
    // calls getName() and getApp().getName(), which would throw on null fields.
    this.poolFullCheck = new RestClientConnectionPoolCheck(this);
  }

  @MAttribute
  public String getName() {
    return this.configuration.name();
  }

  @MAttribute
  public String getDescription() {
    return this.configuration.description();
  }

  @MAttribute
  public String getUri() {
    return this.configuration.uri();
  }

  public IApplication getApp() {
    return this.app;
  }

  /**
   * Only stops the target factory; counters and history lists are left as they are.
   */
  void stop() {
    this.webTargetFactory.stop();
  }

  @MAttribute
  String getUniqueId() {
    return configuration.uniqueId().toString();
  }

  /**
   * Builds "name (uniqueId)" and quotes it with ObjectName.quote, so commas, colons, equals signs
   * or quotes in a client name cannot break the MBean object name; for example, a client named
   * orders with id 42 gives "orders (42)" including the surrounding quotes.
   */
  String getMBeanName() {
    StringBuilder builder = new StringBuilder();
    builder.append(this.configuration.name());
    builder.append(" (");
    builder.append(configuration.uniqueId());
    builder.append(")");
    return ObjectName.quote(builder.toString());
  }

  public RestClient getConfiguration() {
    return configuration;
  }

  public WebTargetFactory getWebTargetFactory() {
    return webTargetFactory;
  }

  /**
   * Each call gets a fresh WebTarget from the factory.
   */
  public ExternalRestWebServiceCall createCall() {
    WebTarget webTarget = webTargetFactory.create();
    return new ExternalRestWebServiceCall(this, webTarget);
  }

  void callExecuted(RestCallHistoryEntry statistic) {
    addToHistory(statistic);
  }

  /**
   * Every failure raises the error count, but only failures whose status code is -1 enter the
   * history and slowest-call lists here.
   */
  void callFailed(RestCallHistoryEntry statistic) {
    this.errors.increase();
    if (statistic.getResponseStatusCode() == -1) {
      addToHistory(statistic);
    }
  }

  private void addToHistory(RestCallHistoryEntry statistic) {
    this.callHistory.add(statistic);
    this.slowestCalls.add(statistic);
  }

  @MAttribute
  public List<RestCallHistoryEntry> getCallHistory() {
    return this.callHistory.getAll();
  }

  @MAttribute(description = "Maximum amount of collected history entries", isWritable = true)
  public int getCallHistorySize() {
    return this.callHistory.getMaxSize();
  }

  public void setCallHistorySize(int historySize) {
    this.callHistory.setMaxSize(historySize);
  }

  @MAttribute
  public List<RestCallHistoryEntry> getSlowestCalls() {
    return this.slowestCalls.getAll();
  }

  @MAttribute(description = "Maximum amount of collected slowest calls", isWritable = true)
  public int getSlowestCallsSize() {
    return this.slowestCalls.getMaxSize();
  }

  public void setSlowestCallsSize(int historySize) {
    this.slowestCalls.setMaxSize(historySize);
  }

  @MOperation(description = "Clears the slowest calls list")
  public void clearSlowestCalls() {
    this.slowestCalls.clear();
  }

  String getClientName() {
    return this.configuration.name();
  }

  boolean isRequestResponseRecordingEnabled() {
    return this.recordRequestResponse;
  }

  void setRecordRequestResponse(boolean enabled) {
    this.recordRequestResponse = enabled;
  }

  int getMaxEntityBytesToRecord() {
    return this.maxEntityBytesToRecord;
  }

  void setMaxEntityBytesToRecord(int maxEntityBytesToRecord) {
    this.maxEntityBytesToRecord = maxEntityBytesToRecord;
  }

  /**
   * Starts a timing on the calls counter; ExecutionStopWatch holds the returned watch and stops it
   * later.
   */
  OperationExecutionCounter.StopWatch startCall() {
    return this.calls.start();
  }

  /**
   * The pool check compares this result with WebTargetFactory.NO_STATISTICS to skip clients
   * without pool data.
   */
  public PoolStats getPoolStats() {
    return this.webTargetFactory.getPoolStats();
  }

  public RestClientConnectionPoolCheck getPoolFullCheck() {
    return this.poolFullCheck;
  }
}
