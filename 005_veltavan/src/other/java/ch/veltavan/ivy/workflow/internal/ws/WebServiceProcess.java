/*
 * Holds one web service process of a workflow process model version with its start elements, kept
 * in two concurrent maps: by PID for listing and by signature for lookup and duplicate checks. The
 * constructor copies the descriptive fields from a NewWebServiceProcess. create adds a start
 * element inside a retried persistence transaction, first finding or creating its process start in
 * the model version. getWsdlUri assembles the WSDL address from the application context path, the
 * project name and the process identifier.
 */
package ch.veltavan.ivy.workflow.internal.ws;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.workflow.IWebServiceProcess;
import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.WebServiceProcessAuthenticationType;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.pmv.NewWebServiceProcess;
import ch.veltavan.ivy.workflow.internal.pmv.NewWebServiceProcessStartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebServiceProcess implements IWebServiceProcess {
  /**
   * Keyed by start element PID; its values back getWebServiceProcessStartElements.
   */
  private final Map<PID, WebServiceProcessStartElement> startElementsMap = new ConcurrentHashMap<>();
  /**
   * Keyed by signature; create rejects a signature already present here, so one signature maps to
   * one start element.
   */
  private final Map<String, WebServiceProcessStartElement> startElementsBySignatureMap = new ConcurrentHashMap<>();
  private final WorkflowProcessModelVersion wfPmv;
  private final PID pid;
  private final String processName;
  private final String processDescription;
  private final String webServiceImplClassName;
  private final WebServiceProcessAuthenticationType authenticationType;

  public WebServiceProcess(WorkflowProcessModelVersion wfPmv, NewWebServiceProcess newWebServiceProcess) {
    this.wfPmv = wfPmv;
    this.pid = PID.of(newWebServiceProcess.pid());
    this.processName = newWebServiceProcess.name();
    this.processDescription = newWebServiceProcess.description();
    this.webServiceImplClassName = newWebServiceProcess.clazz();
    this.authenticationType = newWebServiceProcess.auth();
  }

  /**
   * The transaction comes from the workflow manager of the model version's workflow context;
   * retrying is left to executeAndGetWithRetry.
   */
  public WebServiceProcessStartElement create(NewWebServiceProcessStartElement newElement) {
    return wfPmv.getWorkflowContext().getWorkflowManager().tx().executeAndGetWithRetry(tx -> create(tx, newElement));
  }

  private WebServiceProcessStartElement create(IPersistentTransaction tx, NewWebServiceProcessStartElement newElement) {
    // Duplicates are detected by signature, while the exception message quotes the new element's
    // request path.
    WebServiceProcessStartElement startElement = findWebServiceProcessStartElement(newElement.signature());
    if (startElement != null) {
      throw new IllegalStateException("There is already a process start with the request path " + newElement.requestPath());
    }
    WorkflowProcessModelVersion pmv = getProcessModelVersion();
    WorkflowProcessElement elementDefinition = WorkflowProcessElement.create()
            .pid(newElement.processElementId())
            .name(newElement.name())
            .description(newElement.description())
            .toElement();
    // Reuses a process start already stored for this request path or creates one in tx, so the
    // start element is tied to a persistent process start before it is registered.
    ProcessStartInternal processStart = pmv.findOrCreateProcessStart(tx, newElement.requestPath(), elementDefinition);
    StartElementDefinition startDefinition = StartElementDefinition.create()
            .element(elementDefinition)
            .requestPath(newElement.requestPath())
            .userFriendlyRequestPath(newElement.userFriendlyRequestPath())
            .toDefinition();
    WebServiceProcessStartElement wfStartElement = new WebServiceProcessStartElement(pmv, processStart, startDefinition,
            newElement.signature(), newElement.roles(), newElement.anonymous());
    // The maps are filled only after the process start lookup has returned, so an exception there
    // leaves no entry in either map.
    startElementsMap.put(wfStartElement.pid(), wfStartElement);
    startElementsBySignatureMap.put(wfStartElement.getSignature(), wfStartElement);
    return wfStartElement;
  }

  @Override
  public WebServiceProcessStartElement findWebServiceProcessStartElement(String signature) {
    return startElementsBySignatureMap.get(signature);
  }

  @Override
  public String getDescription() {
    return processDescription;
  }

  @Override
  public String getName() {
    return processName;
  }

  @Override
  public String getProcessIdentifier() {
    return pid.getRawPid();
  }

  @Override
  public PID pid() {
    return pid;
  }

  @Override
  public String getWebServiceImplementationClassName() {
    return webServiceImplClassName;
  }

  @Override
  public Set<IWebServiceProcessStartElement> getWebServiceProcessStartElements() {
    // Copies the current values into a new set and wraps it unmodifiable, so later create calls do
    // not change what the caller holds. The order is the map's iteration order.
    return Collections.unmodifiableSet(new LinkedHashSet<>(startElementsMap.values()));
  }

  @Override
  public WorkflowProcessModelVersion getProcessModelVersion() {
    return wfPmv;
  }

  @Override
  public WebServiceProcessAuthenticationType getAuthenticationType() {
    return authenticationType;
  }

  /**
   * Path segments follow in this order: context path, ws, project name, process identifier, plus a
   * WSDL query parameter given a null value. Example: context path app, project demo, identifier
   * P1 yields app, ws, demo, P1.
   */
  @Override
  public URI getWsdlUri() {
    WorkflowProcessModelVersion pmv = getProcessModelVersion();
    String contextPath = pmv.getApplication().contextPath();
    return UriBuilder.create().path(contextPath).path("ws").path(pmv.project().name()).path(getProcessIdentifier()).queryParam("WSDL", null).toUri();
  }
}
