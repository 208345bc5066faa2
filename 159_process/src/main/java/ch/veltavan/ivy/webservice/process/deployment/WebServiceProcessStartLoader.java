/*
 * Turns the web service starts found in a project's processes into workflow entities of a process
 * model version. load hands the version to a fresh PmvLoader, which clears the version's web
 * service processes and then walks the starts in the order the repository returns them.
 * createStart finds or creates the web service process for each start's root process and adds one
 * start element, keyed by a signature string. The static helpers convert the signature and the
 * authentication type on that path. The injected process manager must be set before load runs,
 * because the start lookup reads it.
 */
package ch.veltavan.ivy.webservice.process.deployment;

import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.impl.load.ProcessLoaderRepo;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.WebServiceProcessAuthenticationType;
import ch.veltavan.ivy.workflow.internal.pmv.NewWebServiceProcess;
import ch.veltavan.ivy.workflow.internal.pmv.NewWebServiceProcessStartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.ws.WebServiceProcess;

import jakarta.inject.Inject;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Loads the web service processes of a project into its process model version: one web service
 * process per process with web service starts, and one start element per start. Each load
 * replaces all web service processes the version held before.
 */
public class WebServiceProcessStartLoader implements WorkflowElementsLoader
{
  /**
   * Set by the injector after construction and read only when the starts of a project are looked
   * up.
   */
  @Inject
  private IProcessManager manager;

  @Override
  public void load(IWorkflowProcessModelVersion pmv)
  {
    new PmvLoader(pmv).execute();
  }

  /**
   * Inner class so it can reach the injected manager; each load call gets its own instance bound
   * to one version.
   */
  private class PmvLoader
  {
    private final WorkflowProcessModelVersion pmv;

    private PmvLoader(IWorkflowProcessModelVersion pmv)
    {
      // The cast throws ClassCastException for any implementation of the interface other than
      // WorkflowProcessModelVersion.
      this.pmv = (WorkflowProcessModelVersion) pmv;
    }

    private void execute()
    {
      // Clearing first drops the processes whose starts were removed from the project.
      pmv.clearWebServiceProcesses();
      for (var webServiceStart : findWebServiceStartsInProject())
      {
        createStart(webServiceStart);
      }
    }

    private List<WebserviceStart> findWebServiceStartsInProject()
    {
      return new ProcessLoaderRepo(manager).findInProject(pmv, WebserviceStart.class);
    }

    private WebServiceProcess createWebServiceProcess(String pid, WebserviceStart webserviceStart)
    {
      var webserviceProcess = webserviceStart.getWebServiceProcess();
      return pmv.create(new NewWebServiceProcess(pid,
              webserviceProcess.getName(),
              webserviceProcess.getDescription(),
              webserviceProcess.getWebserviceName().getName(),
              toWorkflowAuth(webserviceProcess.getAuthenticationType())));
    }

    private void createStart(WebserviceStart webserviceStart)
    {
      // All starts of one root process share this guid. The first start creates the web service
      // process, and later starts reuse it through findWebServiceProcess.
      var pid = webserviceStart.getRootProcess().getPid().getProcessGuid();
      var webServiceProcess = pmv.findWebServiceProcess(pid)
              .map(WebServiceProcess.class::cast)
              .orElseGet(() -> createWebServiceProcess(pid, webserviceStart));
      // The signature is the start's name followed by its simplified input types. A start named
      // call with two parameters whose simplified types are A and B gives call(A,B), and one
      // without parameters gives call().
      var signature = toSignature(webserviceStart.getSignature());
      // A start whose signature already exists in the process is skipped. With duplicate
      // signatures, only the first start found is loaded.
      if (webServiceProcess.findWebServiceProcessStartElement(signature) == null)
      {
        var permissions = webserviceStart.getRequiredPermissions();
        // A start open to anonymous callers needs no authentication and names no roles.
        var useAuthentication = !permissions.anonymous();
        webServiceProcess.create(NewWebServiceProcessStartElement.create()
                .requestPath(webserviceStart.getRequestPath().getLinkPath())
                .userFriendlyRequestPath(webserviceStart.getRequestPath().getUserFriendlyRequestPath())
                .name(webserviceStart.getName())
                .description(webserviceStart.getDescription())
                .processElementId(webserviceStart.getPid().getRawPid())
                .signature(signature)
                .useAuthentication(useAuthentication)
                .roles(useAuthentication ? permissions.roles() : List.of())
                .anonymous(permissions.anonymous())
                .toElement());
      }
    }
  }

  private static String toSignature(CallSignature signature)
  {
    return new StringBuilder(signature.getName())
            .append('(')
            .append(toTypeNames(signature.getInputParameters()))
            .append(')').toString();
  }

  private static String toTypeNames(List<VariableDesc> vars)
  {
    // The types are joined with a comma and no space, so the signature text depends only on the
    // name, the types and their order.
    return vars.stream()
            .map(var -> TypeConverter.simplify(var.getType()))
            .collect(Collectors.joining(","));
  }

  private static WebServiceProcessAuthenticationType toWorkflowAuth(WebserviceProcess.WsAuth wsAuth)
  {
    WebServiceProcessAuthenticationType type;
    // WS_SECURITY and HTTP_BASIC map to their workflow counterparts, and every other constant maps
    // to NONE. A null wsAuth throws NullPointerException at the switch.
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
