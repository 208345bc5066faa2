package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.List;

public interface IProjectWebserviceProvider extends IProjectResourceDataModel<IWebserviceConfigs> {

  List<IWebServiceConfig> getWebServiceConfigurationsSortedByKey();

  IWebServiceConfig findWebServiceConfig(String clientName);

  IWebserviceConfigs getWebserviceConfig();

  /**
   * Looks up this project's provider through the config manager instance taken from the global
   * injector.
   */
  public static IProjectWebserviceProvider of(ProjectModel project) {
    return IWebserviceConfigManager.instance().getProjectDataModelFor(project);
  }
}
