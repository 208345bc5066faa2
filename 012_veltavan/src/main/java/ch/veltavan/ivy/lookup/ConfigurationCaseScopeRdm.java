package ch.veltavan.ivy.lookup;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.ConfigurationCaseScope;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.util.IvyRuntimeException;

public class ConfigurationCaseScopeRdm {
  private ConfigurationCaseScopeRdm() {
    // static helper, not instantiable
  }

  /**
   * This method is for internal use only.
   * <p>
   * It allows to get the correct project data model (the one which is used to overwrite the found resources).
   * </p>
   * @param fallbackManager project data model
   * @param considerOverriding should the corresponding data model be retrieved from the top level pmv (important for case overwrites)
   * @return Returns a project data model manager
   */
  public static IProjectResourceDataModel getProjectManager(IProjectResourceDataModel fallbackManager, boolean considerOverriding) {
    // Without overriding, the given model is returned unchanged.
    if (!considerOverriding) {
      return fallbackManager;
    }
    IProcessModelVersion pmv = fallbackManager.getProcessModelVersion();
    // A model without a process model version yields the given fallback model.
    if (pmv == null) {
      return fallbackManager;
    }
    // Case overwrites take their resources from the top-level version, so the model is resolved
    // for that version instead of the given one.
    IProcessModelVersion topLevelProcessModelVersion = ConfigurationCaseScope.getTopLevelPmv(pmv);
    return getResourceDataModel(fallbackManager, topLevelProcessModelVersion);
  }

  private static IProjectResourceDataModel getResourceDataModel(IProjectResourceDataModel manager, IProcessModelVersion pmv) {
    try {
      // The cast requires an AbstractProjectResourceDataModel; any other implementation fails with
      // a ClassCastException.
      return ((AbstractProjectResourceDataModel) manager).getProvider().getProjectDataModelFor(pmv);
    } catch (ResourceDataModelException ex) {
      // The checked exception is wrapped as unchecked, naming the version that failed.
      throw new IvyRuntimeException("Failed getting the project data model for " + pmv, ex);
    }
  }
}
