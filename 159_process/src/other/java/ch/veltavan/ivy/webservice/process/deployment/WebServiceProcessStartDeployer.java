/*
 * Rebuilds the web service process entries of a process model version during deployment. deploy
 * wraps the version and context in a PmvDeployer. That deployer first deletes every existing web
 * service process, then asks ProcessDeployRepo for all WebserviceStart elements and registers each
 * one as a start element. Starts are grouped by the guid of their root process, so several starts
 * of one process share a single web service process. Static helpers convert call signatures and
 * authentication modes into the workflow's representation.
 */
package ch.veltavan.ivy.webservice.process.deployment;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.impl.deploy.ProcessDeployRepo;
import ch.veltavan.ivy.workflow.IWebServiceProcess;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.WebServiceProcessAuthenticationType;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class WebServiceProcessStartDeployer implements IProjectResourceDeployer
{
  @Inject
  private IProcessManager manager;

  @Override
  public void deploy(IProcessModelVersion pmv, DeploymentContext context)
  { 
    new PmvDeployer(IWorkflowProcessModelVersion.of(pmv), context).execute();
  }

  @Override
  public List<String> categories()
  {
    // Unmodifiable list of four fixed category names, built with List.of.
    return List.of(
            "engine",
            "designer",
            "bpm.exec",
            "workflow");
  }

  private class PmvDeployer
  {
    private final IWorkflowProcessModelVersion pmv;
    private final DeploymentContext context;

    private PmvDeployer(IWorkflowProcessModelVersion pmv, DeploymentContext context)
    {
      this.pmv = pmv;
      this.context = context;
    }

    private void execute()
    {
      // Deleting first makes each deployment a full replacement, so processes whose starts were
      // removed from the project do not survive a redeploy.
      deleteAllWebServiceProcessesInPmv();
      var webServiceStarts = findWebServiceStartsInProject();
      createWebServiceProcessesInPmv(webServiceStarts);
    }

    private void deleteAllWebServiceProcessesInPmv()
    {
      for (var webServiceProcess : pmv.getWebServiceProcesses())
      {
        pmv.deleteWebServiceProcess(webServiceProcess.getProcessIdentifier());
      }
    }

    private List<WebserviceStart> findWebServiceStartsInProject()
    {
      return new ProcessDeployRepo(manager)
              .<WebserviceStart>findInProject(context, pmv, WebserviceStart.class);
    }

    private void createWebServiceProcessesInPmv(List<WebserviceStart> webServiceStarts)
    {
      for (var webServiceStart : webServiceStarts)
      {
        createStart(webServiceStart);
      }
    }

    private IWebServiceProcess createWebServiceProcess(String pid, WebserviceStart webserviceStart)
    {
      var webserviceProcess = webserviceStart.getWebServiceProcess();
      return pmv.createWebServiceProcess(pid,
              webserviceProcess.getName(),
              webserviceProcess.getDescription(),
              webserviceProcess.getWebserviceName().getName(),
              toWorkflowAuth(webserviceProcess.getAuthenticationType()));
    }

    private void createStart(WebserviceStart webserviceStart)
    {
      // The key is the root process guid, not the start's own pid. The first start of a process
      // therefore creates the web service process, and later starts of that process reuse it.
      var pid = webserviceStart.getRootProcess().getPid().getProcessGuid();
      var webServiceProcess = pmv.findWebServiceProcess(pid)
              .orElseGet(() -> createWebServiceProcess(pid, webserviceStart));
      var signature = toSignature(webserviceStart.getSignature());
      // A start whose signature already exists on that process is skipped, so a second start with
      // the same method name and parameter types adds nothing.
      if (webServiceProcess.findWebServiceProcessStartElement(signature) == null)
      {
        var activator = webserviceStart.getRequiredPermissions().getRole();
        // Only the exact role name "Everybody" turns authentication off and clears the activator;
        // any other role, including null, requires authentication.
        var authenticationRequired = !"Everybody".equals(activator);
        if (!authenticationRequired)
        {
          activator = null;
        }
        webServiceProcess.createWebServiceProcessStartElement(webserviceStart.getRequestPath().getLinkPath(),
                webserviceStart.getRequestPath().getUserFriendlyRequestPath(),
                webserviceStart.getName(),
                webserviceStart.getDescription(),
                webserviceStart.getPid().getRawPid(),
                signature,
                authenticationRequired,
                activator);
      }
    }

  }

  private static String toSignature(CallSignature signature)
  {
    // Builds name(types). For example, a signature named call with parameters whose simplified
    // types are String and Integer gives call(String,Integer), and one with no parameters gives
    // call().
    return new StringBuilder(signature.getName())
            .append('(')
            .append(toTypeNames(signature.getInputParameters()))
            .append(')').toString();
  }

  private static String toTypeNames(List<VariableDesc> vars)
  {
    return vars.stream()
            .map(var -> TypeConverter.simplify(var.getType()))
            .collect(Collectors.joining(","));
  }

  private static WebServiceProcessAuthenticationType toWorkflowAuth(WebserviceProcess.WsAuth wsAuth)
  {
    WebServiceProcessAuthenticationType type;
    // WS_SECURITY maps to basic web service security, HTTP_BASIC maps to HTTP basic, and every
    // other value maps to NONE.
    switch (wsAuth)
    {
      case WS_SECURITY:
        type = WebServiceProcessAuthenticationType.WEB_SERVICE_SECURITY_BASIC;
        break;
      case HTTP_BASIC:
        type = WebServiceProcessAuthenticationType.HTTP_BASIC;
        break;
      default:
        type = WebServiceProcessAuthenticationType.NONE;
        break;
    }
    return type;
  }
}
