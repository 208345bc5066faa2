/*
 * Gives the first input parameter of a process call's web service operation as an ivy script
 * Variable. The service class named in the config is inspected through the project's Java class
 * loader, and the operation is found by port and name. The collector and Java configuration are
 * built once per instance in the constructor; AxisProcessMigrator creates a new instance for each
 * call it patches.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.onboard;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.WebServiceOperationsCollector;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;

import java.util.List;
import java.util.Optional;

/**
 * Find Methods/fields within a class implementing a web service
 *
 */
class WsMethodInfo {

  private final WebServiceOperationsCollector collector;
  private final IJavaConfiguration java;
  private final Project project;

  public WsMethodInfo(IWebServiceConfig config) {
    var service = config.getConfig().getService().getServiceClass();
    this.project = config.getWebServiceClients().project();
    this.java = IJavaConfigurationManager.instance().getJavaConfiguration(project);
    this.collector = new WebServiceOperationsCollector(java.getClassLoader(), service);
  }

  /**
   * Matches the port first, then the exact, case-sensitive operation name, and takes the first
   * hit.
   */
  private Optional<IWebServiceOperation> op(Operation op) {
    return collector.getOperations(op.getPort()).stream()
            .filter(wsOp -> wsOp.getName().equals(op.getName()))
            .findFirst();
  }

  /**
   * Returns null when the operation is not found or has no parameters. Only the first parameter is
   * used; its Java type name is resolved to an ivy class through the project's script class
   * repository.
   */
  public Variable inParam(Operation operation) {
    var params = op(operation).map(method -> method.getParameters()).orElse(List.of());
    if (params.isEmpty()) {
      return null;
    }
    WsParameterDesc param = params.iterator().next();
    IIvyScriptClassRepository classRepo = IIvyProject.of(project).getIvyScriptClassRepository();
    var ivyType = classRepo.getIvyClassForName(param.getType().getName());
    return new Variable(param.getName(), ivyType);
  }

}
