/*
 * Wraps a web service call and reports its configuration, port and operation names as complete
 * info. A configurator is built once in the constructor against the project's model, and every
 * later info request reuses it.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperWS extends DataWrapperNode<WebServiceCall> 
{
  /**
   * Built once per wrapper and bound to the wrapped call, so each getCompleteInfo call reads from
   * the same configurator.
   */
  private final WebServiceCallConfigurator webServiceCallConfig;
  
  public DataWrapperWS(WebServiceCall webServiceCall, IIvyProject ivyProject)
  {
    super(webServiceCall, ivyProject);
    // getElement and getIvyProject work here because super has already stored the element and the
    // project.
    webServiceCallConfig = new WebServiceCallConfigurator(getElement(),
            ElementConfiguratorContext.of(Project.of(getIvyProject().project()).model()));
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    infoMap.put("WS Configuration", webServiceCallConfig.getConfigurationName());
    infoMap.put("WS Port", webServiceCallConfig.getPortName());
    infoMap.put("WS Operation", webServiceCallConfig.getOperationName());
  }
}
