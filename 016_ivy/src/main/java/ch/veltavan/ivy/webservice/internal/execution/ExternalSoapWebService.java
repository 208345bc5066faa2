/*
 * JMX monitoring bean for one configured external SOAP web service of an application. Callers time
 * each call with start(), report failures with increaseErrors() and hand finished calls to
 * addToHistory(), which feeds both a history of recent calls and a ranked list of the slowest
 * ones. Descriptive attributes such as name, description, framework, WSDL URL, port types and
 * endpoints are read from the client configuration each time they are requested, so they reflect
 * that object rather than a copy taken at construction.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.webservice.client.WebServiceClient;
import ch.veltavan.util.collections.BoundedGreatestList;
import ch.veltavan.util.collections.HistoryQueue;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MItem;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

/**
 * The name key of the object name uses the quoted value from getMBeanName, so registration relies
 * on that value differing between services of the same application.
 */
@MBean(value = "ivy Engine:type=External Web Service,application=#{app.name},name=#{mBeanName}",
        description = "Provides information about the execution of an external SOAP web service.")
public class ExternalSoapWebService {

  private final WebServiceClient config;
  @MInclude
  private final EventCounter errors = new EventCounter("errors",
          "Number of errors while calling the external web service.");

  @MInclude
  private final OperationExecutionCounter calls = new OperationExecutionCounter("calls",
          "Number of web service calls", "process", "call");

  /**
   * Created with a size of 20; every entry given to addToHistory lands here as well as in
   * slowestCalls.
   */
  private final HistoryQueue<SoapCallHistoryEntry> callHistory = new HistoryQueue<>(20);
  /**
   * Ranks entries by SoapCallHistoryEntry.compareTo, which means by execution time; the initial
   * limit of 20 can be changed through setSlowestCallsSize.
   */
  private final BoundedGreatestList<SoapCallHistoryEntry> slowestCalls = new BoundedGreatestList<>(20,
          Comparator.<SoapCallHistoryEntry>naturalOrder());
  private final IApplication app;

  public ExternalSoapWebService(IApplication app, WebServiceClient config) {
    this.app = app;
    this.config = config;
  }

  public IApplication app() {
    return app;
  }

  public WebServiceClient getConfiguration() {
    return config;
  }

  /**
   * Starts measuring the time of a call.
   * 
   * @return stop watch
   */
  public OperationExecutionCounter.StopWatch start() {
    return calls.start();
  }

  @MAttribute
  public String getName() {
    return config.name();
  }

  @MAttribute
  public String getDescription() {
    return config.description();
  }

  @MAttribute
  public String getWebServiceFramework() {
    return config.framework();
  }

  @MAttribute
  public String getWsdlUrl() {
    return config.wsdlUrl();
  }

  @MAttribute
  public List<SoapEndpoint> getEndpoints() {
    // Flattens the port-to-addresses map into one row per address; callOrderPosition is the index
    // inside that port's list and restarts at 0 for each port. Example: port A with addresses u1,
    // u2 and port B with u3 give rows (A, u1, 0), (A, u2, 1) and (B, u3, 0).
    ArrayList<SoapEndpoint> soapEndpoints = new ArrayList<>();
    for (Map.Entry<String, List<String>> entry : config.endpoints().entrySet()) {
      String portName = entry.getKey();
      List<String> endpoints = entry.getValue();
      int position = 0;
      for (String endpoint : endpoints) {
        SoapEndpoint soapEndpoint = new SoapEndpoint(portName, endpoint, position);
        soapEndpoints.add(soapEndpoint);
        position++;
      }
    }
    return soapEndpoints;
  }

  /**
   * In order to avoid that all endpoints are shown in one row, but should be displayed in separate
   * rows, we create an SoapEndpoints class, otherwise we could use Map<String, List<String>> we
   * would get from the config.
   * 
   */
  @MComposite
  public static final class SoapEndpoint {
    @MItem
    public final String portName;
    @MItem
    public final String endpointAddress;
    @MItem
    public final int callOrderPosition;

    private SoapEndpoint(String portName, String endpointAddress, int callOrderPosition) {
      this.portName = portName;
      this.endpointAddress = endpointAddress;
      this.callOrderPosition = callOrderPosition;
    }
  }

  @MAttribute
  private List<String> getPortTypes() {
    return config.portTypes();
  }

  public void increaseErrors() {
    errors.increase();
  }

  /**
   * @return this name needs to be unique per application, using the service name has no guarantee
   *         for that.
   */
  String getMBeanName() {
    // Example: name Orders and id x1 build Orders (x1), which ObjectName.quote wraps in double
    // quotes, escaping characters that are special in an object name so the text is legal as a key
    // value.
    StringBuilder builder = new StringBuilder()
            .append(config.name()).append(" (").append(config.id()).append(")");
    return ObjectName.quote(builder.toString());
  }

  public void addToHistory(SoapCallHistoryEntry statistic) {
    // The same entry object goes into both collections; slowestCalls ranks it by duration while
    // callHistory records it regardless of duration.
    slowestCalls.add(statistic);
    callHistory.add(statistic);
  }

  @MAttribute
  public List<SoapCallHistoryEntry> getSlowestCalls() {
    return slowestCalls.getAll();
  }

  @MAttribute(
          description = "Maximum amount of collected slowest calls",
          isWritable = true)
  public int getSlowestCallsSize() {
    // Marked writable so JMX clients can change the limit; the matching setter is
    // setSlowestCallsSize.
    return slowestCalls.getMaxSize();
  }

  public void setSlowestCallsSize(int historySize) {
    slowestCalls.setMaxSize(historySize);
  }

  @MOperation(description = "Clears the slowest calls list")
  public void clearSlowestCalls() {
    slowestCalls.clear();
  }

  @MAttribute
  public List<SoapCallHistoryEntry> getCallHistory() {
    return callHistory.getAll();
  }
}
