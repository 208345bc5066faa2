/*
 * Runtime record, exposed over JMX, for one external REST client configuration within an
 * application and an environment. It owns the WebTargetFactory that creates web targets for new
 * calls, and it hands itself to that factory through a RestCallFactory. Calls report back through
 * callExecuted and callFailed, which feed a bounded call history and a bounded list of slowest
 * calls. Separate counters track calls and errors. Recording of request and response entities is
 * off by default and, like the entity byte limit, is a writable JMX attribute.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.rest.client.RestClient;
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

import org.glassfish.jersey.CommonProperties;

@MBean(
        value = "ivy Engine:type=External REST Web Service,application=#{app.name},environment=#{env},name=#{mBeanName}",
        description = "Provides information about the execution of an external REST web service."
)
public class ExternalRestWebService {

  @MInclude
  private final WebTargetFactory webTargetFactory;
  private final RestClient configuration;

  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while calling the external rest web service.");

  @MInclude
  private final OperationExecutionCounter calls = new OperationExecutionCounter("calls", "Number of web rest service calls", "process", "call");

  /**
   * The capacity starts at 20 and can be changed at runtime through setCallHistorySize.
   */
  private final HistoryQueue<RestCallHistoryEntry> callHistory = new HistoryQueue<>(20);
  /**
   * Entries are ranked by RestCallHistoryEntry's natural ordering. The bound starts at 20 and can
   * be changed through setSlowestCallsSize.
   */
  private final BoundedGreatestList<RestCallHistoryEntry> slowestCalls = new BoundedGreatestList<>(20, Comparator.naturalOrder());

  @MAttribute(description = "Records the request and response", isWritable = true)
  private boolean recordRequestResponse = false;
  @MAttribute(description = "Maximum bytes of the request and response entity to record", isWritable = true)
  private int maxEntityBytesToRecord;

  private final IApplication app;

  private final String env;

  public ExternalRestWebService(IApplication app, String env, RestClient configuration) {
    this.app = app;
    this.env = env;
    this.configuration = configuration;
    var properties = configuration.properties();
    // The client-specific key wins, then the general logging key, then 8192. For example, if only
    // "jersey.config.logging.entity.maxSize" is set to 4096, the limit becomes 4096.
    setMaxEntityBytesToRecord(
      (int) CommonProperties.getValue(properties,
        "jersey.config.client.logging.entity.maxSize",
        CommonProperties.getValue(properties,
          "jersey.config.logging.entity.maxSize",
          8192)));
    // The factory is created last, after every other field has its value, because RestCallFactory
    // receives this.
    this.webTargetFactory = new WebTargetFactory(app, configuration, new RestCallFactory(this));
  }

  @MAttribute
  public String getName() {
    return configuration.name();
  }

  @MAttribute
  public String getDescription() {
    return configuration.description();
  }

  @MAttribute
  public String getEnvironmentName() {
    return env;
  }

  @MAttribute
  public String getUri() {
    return configuration.uri();
  }

  public IApplication getApp() {
    return app;
  }

  public String getEnv() {
    return env;
  }

  void stop() {
    webTargetFactory.stop();
  }

  @MAttribute
  String getUniqueId() {
    return configuration.uniqueId().toString();
  }

  /**
   * For example, name "orders" with id abc gives orders (abc). ObjectName.quote then wraps that in
   * quotes and escapes quotes, backslashes, asterisks and question marks, so such characters in a
   * name cannot break the object name.
   */
  String getMBeanName() {
    StringBuilder builder = new StringBuilder();
    builder.append(configuration.name());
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

  public ExternalRestWebServiceCall createCall() {
    WebTarget webTarget = webTargetFactory.create();
    return new ExternalRestWebServiceCall(this, webTarget);
  }

  void callExecuted(RestCallHistoryEntry statistic) {
    addToHistory(statistic);
  }

  /**
   * The error counter is increased for every failure, whether or not there was a response status.
   */
  void callFailed(RestCallHistoryEntry statistic) {
    errors.increase();
    if (statistic.getResponseStatusCode() == -1) {
      // only failed calls without a response status are added to the history here
      addToHistory(statistic);
    }
  }

  /**
   * The same entry goes into both collections, so it can show up in the recent history and in the
   * slowest list at once.
   */
  private void addToHistory(RestCallHistoryEntry statistic) {
    callHistory.add(statistic);
    slowestCalls.add(statistic);
  }

  @MAttribute
  public List<RestCallHistoryEntry> getCallHistory() {
    return callHistory.getAll();
  }

  @MAttribute(description = "Maximum amount of collected history entries", isWritable = true)
  public int getCallHistorySize() {
    return callHistory.getMaxSize();
  }

  public void setCallHistorySize(int historySize) {
    callHistory.setMaxSize(historySize);
  }

  @MAttribute
  public List<RestCallHistoryEntry> getSlowestCalls() {
    return slowestCalls.getAll();
  }

  @MAttribute(description = "Maximum amount of collected slowest calls", isWritable = true)
  public int getSlowestCallsSize() {
    return slowestCalls.getMaxSize();
  }

  public void setSlowestCallsSize(int historySize) {
    slowestCalls.setMaxSize(historySize);
  }

  /**
   * Only the slowest-calls list is cleared. The call history and the counters are left unchanged.
   */
  @MOperation(description = "Clears the slowest calls list")
  public void clearSlowestCalls() {
    slowestCalls.clear();
  }

  String getClientName() {
    return configuration.name();
  }

  boolean isRequestResponseRecordingEnabled() {
    return recordRequestResponse;
  }

  void setRecordRequestResponse(boolean enabled) {
    recordRequestResponse = enabled;
  }

  int getMaxEntityBytesToRecord() {
    return maxEntityBytesToRecord;
  }

  void setMaxEntityBytesToRecord(int maxEntityBytesToRecord) {
    this.maxEntityBytesToRecord = maxEntityBytesToRecord;
  }

  /**
   * Starts timing one call in the calls counter and hands the stop watch to the caller.
   */
  OperationExecutionCounter.StopWatch startCall() {
    return calls.start();
  }

}
