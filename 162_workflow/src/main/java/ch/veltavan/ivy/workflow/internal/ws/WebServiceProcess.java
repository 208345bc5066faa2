/*
 * Models one web service process of a process model version. Its identity, name, description,
 * implementation class and authentication type are copied once from a NewWebServiceProcess. It
 * also keeps a registry of its start elements. create runs in a retrying workflow transaction: it
 * refuses a signature that is already registered, finds or creates the process start for the
 * request path in the version, builds the start element, and registers it in two maps. Lookups go
 * by signature, while the listing reads the PID-keyed map. getWsdlUri derives the WSDL address
 * from the application context path, the process model name and the raw process id.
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

public class WebServiceProcess implements IWebServiceProcess
{
  /**
   * Start elements keyed by their element PID; this map backs getWebServiceProcessStartElements.
   */
  private final Map<PID, WebServiceProcessStartElement> startElements = new ConcurrentHashMap<>();
  /**
   * The same elements keyed by signature; this map backs findWebServiceProcessStartElement and the
   * duplicate check in create.
   */
  private final Map<String, WebServiceProcessStartElement> startElementsBySignature = new ConcurrentHashMap<>();
  private final WorkflowProcessModelVersion wfPmv;
  private final PID pid;
  private final String processName;
  private final String processDescription;
  private final String webServiceImplClassName;
  private final WebServiceProcessAuthenticationType authenticationType;

  public WebServiceProcess(WorkflowProcessModelVersion wfPmv, NewWebServiceProcess newWebServiceProcess)
  {
    this.wfPmv = wfPmv;
    // The raw pid string is parsed once here; getProcessIdentifier later gives its raw form back.
    this.pid = PID.of(newWebServiceProcess.pid());
    this.processName = newWebServiceProcess.name();
    this.processDescription = newWebServiceProcess.description();
    this.webServiceImplClassName = newWebServiceProcess.clazz();
    this.authenticationType = newWebServiceProcess.auth();
  }
  
  public WebServiceProcessStartElement create(NewWebServiceProcessStartElement newElement)
  {
    // executeAndGetWithRetry may run the lambda more than once, so everything in the body runs
    // inside the transaction it receives.
    return wfPmv.getWorkflowContext().getWorkflowManager().tx().executeAndGetWithRetry(tx ->
    {
      return this.create(tx, newElement);
    });
  }

  private WebServiceProcessStartElement create(IPersistentTransaction tx, NewWebServiceProcessStartElement newElement)
  {
    // A signature that is already known fails with IllegalStateException. The message reports the
    // new element's request path, not the signature.
    WebServiceProcessStartElement existingElement = findWebServiceProcessStartElement(newElement.signature());
    if (existingElement != null)
    {
      throw new IllegalStateException("There is already a process start with the request path "
              + newElement.requestPath());
    }

    WorkflowProcessModelVersion pmv = getProcessModelVersion();
    // The same element definition feeds both the process start lookup and the start definition, so
    // both carry the same pid, name and description.
    WorkflowProcessElement elementDefinition = WorkflowProcessElement.create().pid(newElement.processElementId()).name(newElement.name()).description(newElement.description()).toElement();

    // An existing process start for this request path is reused; a new one is created only when
    // none exists.
    ProcessStartInternal processStart = pmv.findOrCreateProcessStart(tx, newElement.requestPath(), elementDefinition);

    StartElementDefinition startDefinition = StartElementDefinition.create()
      .element(elementDefinition)
      .requestPath(newElement.requestPath())
      .userFriendlyRequestPath(newElement.userFriendlyRequestPath()).toDefinition();
    final WebServiceProcessStartElement element = new WebServiceProcessStartElement(pmv, processStart, startDefinition,
            newElement.signature(), newElement.roles(), newElement.anonymous());
    // Registration comes last, after the process start and the element exist. An exception earlier
    // in create leaves both maps unchanged.
    startElements.put(element.pid(), element);
    startElementsBySignature.put(element.getSignature(), element);
    return element;
  }

  @Override
  public WebServiceProcessStartElement findWebServiceProcessStartElement(String signature)
  {
    return startElementsBySignature.get(signature);
  }

  @Override
  public String getDescription()
  {
    return processDescription;
  }

  @Override
  public String getName()
  {
    return processName;
  }

  @Override
  public String getProcessIdentifier()
  {
    return pid.getRawPid();
  }

  @Override
  public PID pid()
  {
    return pid;
  }

  @Override
  public String getWebServiceImplementationClassName()
  {
    return webServiceImplClassName;
  }

  @Override
  public Set<IWebServiceProcessStartElement> getWebServiceProcessStartElements()
  {
    // Returns a read-only copy taken at call time. It does not reflect later create calls, and its
    // order follows the map's iteration rather than creation order.
    return Collections.unmodifiableSet(new LinkedHashSet<IWebServiceProcessStartElement>(startElements.values()));
  }

  @Override
  public WorkflowProcessModelVersion getProcessModelVersion()
  {
    return wfPmv;
  }

  @Override
  public WebServiceProcessAuthenticationType getAuthenticationType()
  {
    return authenticationType;
  }

  @Override
  public URI getWsdlUri()
  {
    WorkflowProcessModelVersion pmv = getProcessModelVersion();
    String contextPath = pmv.getApplication().getContextPath();
    // The segments are joined in this order: context path, then "ws", then the process model name,
    // then the raw process id, with the WSDL query parameter added with a null value.
    return UriBuilder.create()
            .path(contextPath)
            .path(WebServiceProcessConstants.SERVLET_PATH)
            .path(pmv.getProcessModel().getName())
            .path(this.getProcessIdentifier())
            .queryParam("WSDL", null).toUri();
  }

}
