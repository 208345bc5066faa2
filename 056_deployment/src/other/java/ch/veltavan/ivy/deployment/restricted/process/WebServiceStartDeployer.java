/*
 * Rebuilds the web service processes of the project's workflow process model version from the
 * processes modelled in the project. deploy gives 100 of its 300 progress units to each of three
 * steps, run in a fixed order. First it deletes every web service process that
 * getWebServiceProcesses returns. Next, ProcessWebServiceProcessFinder walks the project's object
 * tree and collects one config per web service process together with its start elements. Last, a
 * process and its start elements are created for each config. While walking, the finder keeps the
 * identifier, request path and start-element set of the last web service process it met as state
 * shared across visits.
 */
package ch.veltavan.ivy.deployment.restricted.process;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.DepthFirstVisitor;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.datawrapper.DataWrapperStartWS;
import ch.veltavan.ivy.datawrapper.DataWrapperWebServiceProcess;
import ch.veltavan.ivy.datawrapper.IWebServiceProcessInfo;
import ch.veltavan.ivy.deployment.internal.updownload.WebServiceProcessConfig;
import ch.veltavan.ivy.deployment.internal.updownload.WebServiceProcessStartElementConfig;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.workflow.IWebServiceProcess;
import ch.veltavan.ivy.workflow.WebServiceProcessAuthenticationType;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WebServiceStartDeployer
{

  private IIvyProject project;

  public WebServiceStartDeployer(IIvyProject project)
  {
    this.project = project;
    
  }

  public void deploy(IProgressMonitor monitor)
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Deploy web service process starts.", 300);
    monitor.subTask("");

    try
    {
      // Deletion comes first so the create calls in the last step start from a model version
      // cleared of the processes that getWebServiceProcesses returned.
      deleteWebServiceProcessesInPmv(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
      Set<WebServiceProcessConfig> webServiceProcesses = findWebServiceProcessesInProject(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
      updateWebServiceProcessesInPmv(webServiceProcesses, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
    }
    finally
    {
      monitor.done();
    }
  }

  private Set<WebServiceProcessConfig> findWebServiceProcessesInProject(IProgressMonitor monitor) throws PersistencyException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // No work is reported inside; done consumes all 100 units once the finder returns.
    monitor.beginTask("Search web service process starts", 100);
    monitor.subTask("");
    try
    {
      return ProcessWebServiceProcessFinder.findWebServiceProcesses(project);
    }
    finally
    {
      monitor.done();
    }
  }

  private void deleteWebServiceProcessesInPmv(IProgressMonitor monitor) throws PersistencyException
  {
    // The set is read before beginTask because its size is the task total; each deletion goes by
    // process identifier and reports one unit.
    Set<IWebServiceProcess> webServiceProcesses = project.getWorkflowProcessModelVersion().getWebServiceProcesses();
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Delete process event starts", webServiceProcesses.size());
    monitor.subTask("");
    try
    {
      for (IWebServiceProcess webServiceProcess : webServiceProcesses)
      {
        project.getWorkflowProcessModelVersion().deleteWebServiceProcess(webServiceProcess.getProcessIdentifier());
        monitor.worked(1);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  private void updateWebServiceProcessesInPmv(Set<WebServiceProcessConfig> webServiceProcessConfigs,
                IProgressMonitor monitor) throws PersistencyException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // One unit per process config, reported after its start elements have been handled.
    monitor.beginTask("Update process event starts", webServiceProcessConfigs.size());
    monitor.subTask("");

    try
    {
      for (WebServiceProcessConfig webServiceProcessConfig : webServiceProcessConfigs)
      {
        IWebServiceProcess webServiceProcess =
                        project.getWorkflowProcessModelVersion()
                                        .createWebServiceProcess(webServiceProcessConfig.getProcessId(),
                                                        webServiceProcessConfig.getName(),
                                                        webServiceProcessConfig.getDescription(),
                                                        webServiceProcessConfig.getImplementationClassName(),
                                                        webServiceProcessConfig.getAuthenticationType());
        
        for (WebServiceProcessStartElementConfig processStartConfig : webServiceProcessConfig.getWebServiceProcessStartElementConfig())
        {
          // Start elements are looked up by signature, so within one process only the first config
          // with a given signature is created, and a later one with the same signature is skipped.
          if (webServiceProcess.findWebServiceProcessStartElement(processStartConfig.getSignature()) == null)
          {
            webServiceProcess.createWebServiceProcessStartElement(
                                            processStartConfig.getRequestPath(),
                                            processStartConfig.getUserFriendlyRequestPath(),
                                            processStartConfig.getName(),
                                            processStartConfig.getDescription(),
                                            processStartConfig.getProcessElementId(),
                                            processStartConfig.getSignature(),
                                            processStartConfig.getUseAuthentication(),
                                            processStartConfig.getActivatorName());
          }
        }
        monitor.worked(1);
      }
    }
    finally
    {
      monitor.done();
    }
  }
  
  /**
   * Finds all web service processes in an Ivy project.
   */
  private static class ProcessWebServiceProcessFinder extends DepthFirstVisitor
  {
    /**
     * Identifier and request path of the last web service process visited; start nodes found
     * afterwards use them as prefixes.
     */
    private String processIdentifier = "";
    private String processPath = "";
    /**
     * Insertion order keeps the configs in visiting order, and configs equal under their equals
     * are kept once.
     */
    private Set<WebServiceProcessConfig> webServiceProcesses = new LinkedHashSet<WebServiceProcessConfig>();
    private IIvyProject project;
    /**
     * Start-element set of the last web service process visited. It stays null until the first
     * such process node, so a start node must be met after its process node.
     */
    private Set<WebServiceProcessStartElementConfig> fWebServiceProcessStartElements;

    private ProcessWebServiceProcessFinder(IIvyProject _project)
    {
      project = _project;
    }

    @Override
    protected boolean topDownAction(ZObject node)
    {
      // A start node adds one start-element config to the current set and returns false.
      if (ClassFinderAssistant.getInstance().isStartWs(node))
      {
        DataWrapperStartWS dataWrapper = new DataWrapperStartWS(node, project);
        // With process identifier A and node path B, the element path is B/wsCall, the request
        // path A/B/wsCall, and the user-friendly path the process request path followed by
        // /B/wsCall.
        String elementPath = PathUtil.getPathString(node) + "/wsCall";
        String activator = dataWrapper.getConfigInfo().getRoleName();
        // Authentication counts as required exactly when a role name is set; the role name itself
        // is passed on as activator.
        boolean authenticationRequired = activator != null;
        WebServiceProcessStartElementConfig webServiceProcessStartElementConfig =
                        new WebServiceProcessStartElementConfig(
                                        processIdentifier + "/" + elementPath,
                                        processPath + "/" + elementPath,
                                        dataWrapper.getNameInfo().getName(),
                                        dataWrapper.getNameInfo().getDescription(),
                                        PathUtil.getPathString(node),
                                        dataWrapper.getCallSignature().getSignature(),
                                        authenticationRequired, activator);

        fWebServiceProcessStartElements.add(webServiceProcessStartElementConfig);
        return false;
      }
      if (node.getZClass().isProcessZClass())
      {
        // Process nodes of any other kind return false at once and leave the current identifier,
        // path and set unchanged.
        if (node.getProcessKind() != ProcessKind.WEB_SERVICE)
        {
          return false;
        }
        processIdentifier = node.getZClass().getModule().getIdentifier();
        try
        {
          // These asserts check only when assertions are enabled.
          assert (processIdentifier != null && processIdentifier.length() > 0) : "processIdentifier is null or empty";
          assert (project != null) : "project is null";
          IProcess process = project.getProjectProcessManager().findProcess(processIdentifier, false);
          assert (process != null) : "could not find process in project, process identifier: " + processIdentifier;
          processPath = process.getRequestPath();
        }
        catch (ResourceDataModelException ex)
        {
          // topDownAction declares no checked exceptions, so the model exception is wrapped;
          // findWebServiceProcesses unwraps only a PersistencyException cause.
          throw new RuntimeException(ex);
        }
        // A fresh set is created for each web service process and handed to its config; start
        // nodes visited after this one add to it.
        fWebServiceProcessStartElements = new LinkedHashSet<WebServiceProcessStartElementConfig>();
        DataWrapperWebServiceProcess dataWrapper = new DataWrapperWebServiceProcess(node, project);
        String className = dataWrapper.getWebServiceProcessInfo().getWebServiceName();
        IWebServiceProcessInfo.AuthenticationType authenticationType = dataWrapper.getWebServiceProcessInfo().getAuthenticationType();
        webServiceProcesses.add(
                        new WebServiceProcessConfig(
                                        node.getVisibleName(),
                                        node.getField().getXMLAccessObject().getDescription(),
                                        processIdentifier,
                                        className,
                                        mapAuthenticationType(authenticationType),
                                        fWebServiceProcessStartElements));
      }
      // Web service process nodes fall through to here, so like other nodes they return true only
      // when their class's module is not StandardModule's instance.
      if (node.getZClass().getModule() != StandardModule.getInstance())
      {
        return true;
      }
      return false;
    }
    
    private WebServiceProcessAuthenticationType mapAuthenticationType(IWebServiceProcessInfo.AuthenticationType authenticationType)
    {
      // NONE_OR_CONTAINER and any constant not listed map to NONE. The other two map to their
      // counterparts, with web service security becoming its basic variant.
      switch (authenticationType)
      {
        case NONE_OR_CONTAINER:
          return WebServiceProcessAuthenticationType.NONE;
        case HTTP_BASIC:
          return WebServiceProcessAuthenticationType.HTTP_BASIC;
        case WEB_SERVICE_SECURITY:
          return WebServiceProcessAuthenticationType.WEB_SERVICE_SECURITY_BASIC;
        default:
          break;
      }
      return WebServiceProcessAuthenticationType.NONE;
    }
    
    /**
     * Visits from the project's root object and returns the collected configs. A RuntimeException
     * carrying a PersistencyException cause is rethrown as that cause; any other is rethrown
     * unchanged.
     */
    public static Set<WebServiceProcessConfig> findWebServiceProcesses(IIvyProject project) throws PersistencyException
    {
      ProcessWebServiceProcessFinder finder = new ProcessWebServiceProcessFinder(project);
      try
      {
        finder.visitZObject(project.getZFacade().rootObject());
      }
      catch (RuntimeException ex)
      {
        if (ex.getCause() instanceof PersistencyException)
        {
          throw (PersistencyException) ex.getCause();
        }
        throw ex;
      }
      return finder.webServiceProcesses;
    }
    
  }

}
