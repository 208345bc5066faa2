package ch.veltavan.ivy.lookup;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.OverridePmvConfiguration;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.util.IvyRuntimeException;

public class OverridePmvConfigurationRmd
{
  /**
   * Resolves the same provider's data model for the override PMV of the manager's project. Returns
   * the given manager when the project has no process model version.
   */
  public static IProjectResourceDataModel getProjectManager(IProjectResourceDataModel manager)
  {
    var pmv = IProcessModelVersion.of(manager.project());
    if (pmv == null)
    {
      return manager;
    }
    var overridePmv = OverridePmvConfiguration.getOverridePmv(pmv);
    return rdm(manager, overridePmv);
  }

  private static IProjectResourceDataModel rdm(IProjectResourceDataModel manager, IProcessModelVersion pmv)
  {
    try
    {
      // The manager must be an AbstractProjectResourceDataModel, or the cast fails. Its provider
      // then looks up the model for the override PMV instead of the manager's own.
      return ((AbstractProjectResourceDataModel<?>) manager).getProvider().getProjectDataModelFor(pmv);
    }
    catch (ResourceDataModelException ex)
    {
      var fail = "Failed getting the project data model for " + pmv;
      throw new IvyRuntimeException(fail, ex);
    }
  }
}
