/*
 * Decides which PMV should serve a request when the application configuration names an override
 * library under the key OverrideProject. getOverridePmv reads that key, and if it is set,
 * getConfiguredOverridePmv searches the dependent PMVs whose library id matches it. Among the
 * matches it prefers an active, released one, then any active one. In every case where nothing is
 * found, it falls back to the requesting PMV and logs an error where the setting looks broken.
 */
package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.ReleaseState;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class OverridePmvConfiguration
{
  public static final String OVERRIDE_PROJECT_KEY = "OverrideProject";
  private static final Logger LOGGER = Logger.getLogger(OverridePmvConfiguration.class);
  
  public static IProcessModelVersion getOverridePmv(IProcessModelVersion requestingPmv)
  {
    if (requestingPmv == null)
    {
      // A null request yields null rather than an override.
      return null;
    }
    
    String libraryConfigId = getProjectOverrideConfiguration(requestingPmv);

    if (libraryConfigId == null || libraryConfigId.isBlank())
    {
      // Without a configured override, the requesting PMV serves itself.
      return requestingPmv;
    }
    
    return getConfiguredOverridePmv(requestingPmv, libraryConfigId);
  }

  private static String getProjectOverrideConfiguration(IProcessModelVersion pmv)
  {
    // The cast requires that the application implements IApplicationInternal. A missing key
    // becomes null, which getOverridePmv treats like a blank value.
    return ((IApplicationInternal) pmv.getApplication()).getConfiguration().get(OVERRIDE_PROJECT_KEY)
            .orElse(null);
  }

  private static IProcessModelVersion getConfiguredOverridePmv(
          IProcessModelVersion requestingPmv, String libraryConfigId)
  {
    List<IProcessModelVersion> dependentPmvs = requestingPmv
            .getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT);

    List<IProcessModelVersion> pmvs = dependentPmvs.stream()
            .filter(pmv -> isOverridingProject(pmv, libraryConfigId))
            .toList();

    // With no matching dependent PMV, the released-library lookup only decides whether an error is
    // logged. The requesting PMV is returned in both cases.
    if (pmvs.isEmpty())
    {
      // try to find a released library
      IApplication app = requestingPmv.getProcessModel().getApplication();
      boolean overrideExists = app.findReleasedLibrary(libraryConfigId) != null;
      if (!overrideExists)
      {
        LOGGER.error("Configured '" + OVERRIDE_PROJECT_KEY + "' does not exist: " + libraryConfigId);
      }
      return requestingPmv;
    }
      
    // Only active PMVs are candidates, so a matching PMV whose operation state is not ACTIVE is
    // never chosen, even when it is released.
    List<IProcessModelVersion> activePmvs = pmvs.stream()
          .filter(pmv -> pmv.getActivityOperationState() == ActivityOperationState.ACTIVE)
          .toList();
    
    // The release filter runs over the active list only. Example: with match A active but not
    // RELEASED and match B RELEASED but not active, A is chosen. With two active matches, the
    // first RELEASED one in dependent-list order wins.
    Optional<IProcessModelVersion> configuredPMV =
    activePmvs.stream()
      .filter(pmv -> pmv.getReleaseState() == ReleaseState.RELEASED)
      .findFirst()
      .or(()-> activePmvs.stream().findFirst());
  
    if (configuredPMV.isEmpty())
    {
      // This is reached when matches exist but none is active.
      LOGGER.error("Configured '" + OVERRIDE_PROJECT_KEY + "' with id '" + libraryConfigId
              + "' has no active PMV in " + pmvs);
      return requestingPmv;
    }
    
    return configuredPMV.get();
  }

  private static boolean isOverridingProject(IProcessModelVersion pmv, String libraryConfigId)
  {
    var library = pmv.getLibrary();
    // A PMV without a library can never be the override.
    if (library == null)
    {
      return false;
    }

    return libraryConfigId.equals(pmv.getLibrary().getId());
  }    
}
