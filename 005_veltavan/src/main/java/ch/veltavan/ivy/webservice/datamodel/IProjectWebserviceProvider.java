package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ReadResult;

import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectWebserviceProvider extends IProjectResourceDataModel<IWebserviceConfigs> {

  List<IWebServiceConfig> getWebServiceConfigurationsSortedByKey();

  IWebServiceConfig findWebServiceConfig(String clientName);

  IWebserviceConfigs getWebserviceConfig();

  /**
   * The older form that the callers of the wsconfig generation use (WebserviceTool): the models of
   * the scope that are of that generation ({@link IWebserviceConfig}); the monitor is not used.
   */
  default ReadResult<IWebserviceConfig> getDataModels(ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope scope,
          IProgressMonitor monitor) {
    ReadResult<IWebserviceConfigs> result = getDataModels(ProjectRelationSearchScope.valueOf(scope.name()));
    LinkedHashSet<IWebserviceConfig> models = new LinkedHashSet<>();
    result.getModels().stream().filter(IWebserviceConfig.class::isInstance).map(IWebserviceConfig.class::cast).forEach(models::add);
    return new ReadResult<>(models, result.getErrors());
  }

  /**
   * Looks up this project's provider through the config manager instance taken from the global
   * injector.
   */
  public static IProjectWebserviceProvider of(ProjectModel project) {
    return IWebserviceConfigManager.instance().getProjectDataModelFor(project);
  }
}
