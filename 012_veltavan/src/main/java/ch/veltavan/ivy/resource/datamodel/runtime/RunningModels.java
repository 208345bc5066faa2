/*
 * Collects data models of type D from process model versions and returns them as one stream. pmvs
 * selects the versions and drops those whose application is named "system". of asks the provider
 * for each version's project data model and flattens the models found in the current project scope
 * only.
 */
package ch.veltavan.ivy.resource.datamodel.runtime;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.stream.Stream;

public class RunningModels
{
  public static <D extends IResourceDataModel> Stream<D> of(IResourceDataModelProvider<?, D> provider)
  {
    return pmvs()
            .map(provider::getProjectDataModelFor)
            .flatMap(manager -> manager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels().stream());
  }

  private static Stream<IProcessModelVersion> pmvs()
  {
    var all = IApplicationConfigurationManager.instance().getProcessModelVersions().stream()
            .filter(pmv -> !"system".equals(pmv.getApplication().getName()));
    // In the designer, every non-system version is kept, whatever its release or activity state.
    // Otherwise a version must be both released and active.
    if (EngineMode.isEmbeddedInDesigner())
    {
      return all;
    }
    return all.filter(pmv -> ReleaseState.RELEASED.equals(pmv.getReleaseState()))
            .filter(pmv -> ActivityOperationState.ACTIVE.equals(pmv.getActivityOperationState()));
  }
}
