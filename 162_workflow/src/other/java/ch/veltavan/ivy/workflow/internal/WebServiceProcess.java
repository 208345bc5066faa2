/*
 * Stores a web service process and manages the start elements that belong to it. Each start
 * element is found by its signature and is tied to a process start in the process model version
 * that this process's stored data points to. The public methods that change data wrap their work
 * in execute(transaction -> ...) and hand off to protected overloads that take the transaction.
 * Because of this, creating a start element resolves the model version, finds or creates the
 * process start and stores the child all in one transaction. The plain getters read fields of the
 * stored data, and the security lookup is handed to the owning model version.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IWebServiceProcess;
import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;
import ch.veltavan.ivy.workflow.WebServiceProcessAuthenticationType;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.internal.data.WebServiceProcStartElementData;
import ch.veltavan.ivy.workflow.internal.data.WebServiceProcessData;
import ch.veltavan.ivy.workflow.internal.db.DbWebServiceProcStartElementData;
import ch.veltavan.util.Pair;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Web service process, which holds the start elements of a web service.
 */
public class WebServiceProcess extends PersistentClientObjectWithLongKey<WebServiceProcessData>
  implements IWebServiceProcess, IAuthorisable
{
  /**
   * Collection of the start elements that belong to this process. It is built in the constructor
   * from this process's key, and every create, find and delete of a start element goes through it.
   */
  private PersistentClientObjectChildren<WebServiceProcStartElementData, IWebServiceProcessStartElement, WebServiceProcessStartElement> webServiceProcessStartElements;
  /**
   * Used to build the child factory and to find the process model version from the id kept in the
   * stored data.
   */
  private WorkflowManager workflowManager;
  
 
  /**
   * The constructor is private, so the persistence layer can only build instances through this
   * provider, and every instance gets the same manager.
   */
  public static IPersistentClientObjectProvider<WebServiceProcessData, WebServiceProcess> factory(
    final WorkflowManager workflowManager)
  {
    return handle -> new WebServiceProcess(workflowManager, handle);
  }
  
  private WebServiceProcess(WorkflowManager workflowManager, IPersistentObjectHandle<WebServiceProcessData> handle)
  {
    super(WorkflowUtility.getPersistencyService(workflowManager),
        WebServiceProcessData.class, handle);

    this.workflowManager = workflowManager;
    // The child collection is given the start element factory, the class persistency service for
    // start element data and this object's key, which is read after super(...) has received the
    // handle.
    webServiceProcessStartElements = new PersistentClientObjectChildren<WebServiceProcStartElementData, IWebServiceProcessStartElement, WebServiceProcessStartElement>(
                                                   WebServiceProcessStartElement.factory(workflowManager),
                                                   workflowManager.getPersistencyService().getClassPersistencyService(WebServiceProcStartElementData.class),
                                                   getKey());
  }

  /**
   * Creates an web service start element with the given parameters
   * @param requestPath request path of the web service start (must not be NULL or empty)
   * @param userFriendlyRequestPath user friendly request path; if NULL the request path is used
   * @param name name of the web service start
   * @param description description of the web service start
   * @param processElementId id of the process element in the process models of the web service start
   * @param signature signature of the web service start (must not be NULL or empty)
   * @param useAuthentication web service start require authentication of a web service caller
   * @param activatorName name of role required to call this web service start, NULL if no authentication
   *        is required. If no such member exists, the top level role is used.
   * @return the created web service start start element
   * @throws IllegalArgumentException if the activator is a user.
   * @throws PersistencyException is thrown if a persitency error has occured.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public WebServiceProcessStartElement createWebServiceProcessStartElement(final String requestPath,
                                                                       final String userFriendlyRequestPath,
                                                                       final String name, final String description,
                                                                       final String processElementId,
                                                                       final String signature,
                                                                       final boolean useAuthentication,
                                                                       final String activatorName) throws PersistencyException
  {
    // WebServiceProcess.this selects the overload that takes a transaction, so the checks, the
    // process start lookup and the child creation all run inside the single transaction that
    // execute supplies.
    return this.<WebServiceProcessStartElement>execute(transaction -> 
      WebServiceProcess.this.createWebServiceProcessStartElement(transaction, requestPath,
              userFriendlyRequestPath, name, description, processElementId,
              signature, useAuthentication, activatorName));
  }

  protected WebServiceProcessStartElement createWebServiceProcessStartElement(IPersistentTransaction transaction,
      String requestPath, String userFriendlyRequestPath, String name, String description,
      String processElementId, String signature, boolean useAuthentication,
      String activatorName) throws PersistencyException
  {
    API.checkParameterNotEmpty(requestPath, "requestPath");
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(description, "description");
    API.checkParameterNotEmpty(processElementId, "processElementId");
    API.checkParameterNotEmpty(signature, "signature");
    // The flag and the activator name must agree: true requires a name and false requires null.
    // For example, useAuthentication=false with "Admin" fails the null check before anything is
    // stored.
    if (useAuthentication)
    {
      API.checkParameterNotNull(activatorName, "activatorName");
    }
    else
    {
      API.checkParameterNull(activatorName, "activatorName");
    }
  
    // The request path is the fallback. For example, a null friendly path with requestPath
    // "ws/orders" stores "ws/orders" for both.
    if (userFriendlyRequestPath == null)
    {
      userFriendlyRequestPath = requestPath;
    }
    WorkflowProcessModelVersion pmv = getProcessModelVersion(transaction);
    // The element id, name and description are wrapped in a WorkflowProcessElement, and the start
    // is found or created in this process's model version on the same transaction.
    IProcessStart processStart = pmv.findOrCreateProcessStart(transaction, requestPath,
            userFriendlyRequestPath,
            new WorkflowProcessElement(processElementId, name, description));
    
    ISecurityMember activator = null;
    if (useAuthentication)
    {
      ISecurityContext securityContext = pmv.getApplication().getSecurityContext();
      // An unknown activator name does not fail here; it falls back to the application's top level
      // role. The user check that follows covers both the found member and this fallback.
      activator = securityContext.findSecurityMember(activatorName);
      if (activator == null)
      {
        activator = securityContext.getTopLevelRole();
      }
      if (activator.isUser())
      {
        throw new IllegalArgumentException("Users are not allowed as activators (wrong parameter activatorName)");
      }
    }
    // The activator id is null when no authentication is used; otherwise it is the id of the
    // resolved role.
    WebServiceProcStartElementData data =
      new WebServiceProcStartElementData(processStart.getId(), getId(), signature, useAuthentication,
                                        activator == null ? null : activator.getId());
    // The child is created on the caller's transaction, so it is stored together with any process
    // start created above.
    return webServiceProcessStartElements.createChild(transaction, data);
  }
  
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void deleteWebServiceProcessStartElement(String signature)
    throws PersistencyException
  {
    // If no element has this signature the method returns without doing anything, so deleting the
    // same signature twice causes no error. An empty signature is rejected by the find method.
    IWebServiceProcessStartElement wsProcessStartElement = findWebServiceProcessStartElement(signature);
    if (wsProcessStartElement != null)
    {
      webServiceProcessStartElements.deleteChild(wsProcessStartElement.getId());
    }
  }

  @Override
  @PermissionCheck("NOTHING")
  public WebServiceProcessStartElement findWebServiceProcessStartElement(final String signature) throws PersistencyException
  {
    API.checkParameterNotEmpty(signature, "signature");

    // Filters the children of this process on the signature column. A null result means no match,
    // which is how the delete method treats it.
    return webServiceProcessStartElements
            .find()
            .withFilter(DbWebServiceProcStartElementData.COLUMN_SIGNATURE, signature)
            .any();
  }

  @Override
  @PermissionCheck("NOTHING")
  public String getDescription() throws PersistencyException
  {
    // The stored data is cast to WebServiceProcessData. This getter and the ones below read one
    // field each and take no transaction argument.
    return ((WebServiceProcessData) getData()).getDescription();
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public String getName() throws PersistencyException
  {
    return ((WebServiceProcessData) getData()).getName();
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public String getProcessIdentifier() throws PersistencyException
  {
    return ((WebServiceProcessData) getData()).getProcessIdentifier();
  }

  @Override
  @PermissionCheck("NOTHING")
  public String getWebServiceImplementationClassName() throws PersistencyException
  {
    return ((WebServiceProcessData) getData()).getWebServiceImplClassName();
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public Set<IWebServiceProcessStartElement> getWebServiceProcessStartElements() throws PersistencyException
  {
    // Each call runs a new query. The results are copied into a LinkedHashSet to keep their order
    // and wrapped as unmodifiable, so callers cannot change the set.
    return Collections.unmodifiableSet(new LinkedHashSet<>(webServiceProcessStartElements.find().all()));
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public WorkflowProcessModelVersion getProcessModelVersion() throws PersistencyException
  {
    // Public variant that gets a transaction from execute and hands it to the overload below.
    return this.<WorkflowProcessModelVersion>execute(transaction -> getProcessModelVersion(transaction));
  }

  protected WorkflowProcessModelVersion getProcessModelVersion(IPersistentTransaction transaction) throws PersistencyException
  {
    // The stored data holds only the model version id, which the workflow manager resolves on the
    // same transaction.
    return workflowManager.findWorkflowProcessModelVersion(transaction,
            ((WebServiceProcessData)getData(transaction)).getProcessModelVersionId());
  }

  @Override
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(
      IPersistentTransaction transaction) throws PersistencyException
  {
    // This process has no security descriptor of its own; permission checks use the context and
    // descriptor of its process model version.
    return getProcessModelVersion(transaction).getSecurityContextAndDescriptor(transaction);
  }

  @Override
  public WebServiceProcessAuthenticationType getAuthenticationType() throws PersistencyException
  {
    // The stored string is mapped with Enum.valueOf, so a value that matches no constant throws
    // IllegalArgumentException and a null value throws NullPointerException.
    return WebServiceProcessAuthenticationType.valueOf(((WebServiceProcessData) getData()).getAuthenticationType());
  }
  
}
