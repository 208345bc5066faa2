/*
 * Finds the Java parameter that a webservice operation takes. It loads the service class through
 * the project's class loader and matches the operation by port and name. inParam turns the first
 * parameter into a VariableDesc, or returns null when the operation is not found or has no
 * parameters.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.project.conversion.v94002;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.WebServiceOperationsCollector;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;

class WsMethodInfo {
  private final WebServiceOperationsCollector collector;

  public WsMethodInfo(String service, IProject project) {
    IJavaConfiguration javaConfig = IJavaConfigurationManager.instance().getJavaConfiguration(project);
    collector = new WebServiceOperationsCollector(javaConfig.getClassLoader(), service);
  }

  private Optional<IWebServiceOperation> op(Operation op) {
    // The name comparison is exact and case-sensitive. If several operations on the port share the
    // name, the first one listed wins.
    return collector.getOperations(op.getPort()).stream()
            .filter(wsOp -> wsOp.getName().equals(op.getName()))
            .findFirst();
  }

  public VariableDesc inParam(Operation operation) {
    List<WsParameterDesc> params = op(operation).map(method -> method.getParameters()).orElse(List.of());
    if (params.isEmpty()) {
      return null;
    }
    // Only the first parameter is used; any further parameters are ignored.
    var param = params.iterator().next();
    return new VariableDesc(param.getName(), param.getType());
  }

}
