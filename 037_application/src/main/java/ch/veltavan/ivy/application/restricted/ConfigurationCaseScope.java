package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.ReleaseState;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Allows to override the scope of a Ivy Case to ask for a configuration of a single {@link IApplication#getConfiguration()}
 * of an specific {@link ILibrary} project that is a project-dependency of another project that is already the top-level in
 * the {@link TopLevelPmvContext}.
 * <p>
 * This is fine for a case-scoped process that is started in the root project. But in case a library wants to implement
 * a feature that is used (as a dependency) by another root-process, then it is sometimes (but not always) desirable
 * to share a single configuration between the root and its dependencies / libraries.
 * <p>
 * To share a single PMV and therefore a single configuration in an application, configure the id of the
 * overriding library project under the key {@value #OVERRIDE_PROJECT_KEY}:
 * <pre>
 * application.ivyTestEngine.OverrideProject=&lt;library id&gt;
 * </pre>
 */
public class ConfigurationCaseScope
{
  private static final Logger LOGGER = Logger.getLogger(ConfigurationCaseScope.class);

  public static final String OVERRIDE_PROJECT_KEY = "OverrideProject";

  private ConfigurationCaseScope()
  {}

  /**
   * API to allow a library ( {@code requestingPmv} ) to share its {@link IApplication#getConfiguration()}
   * with a depending case project of an root application (configured in OverrideProject)
   * 
   * @param requestingPmv the PMV requesting the top-level-processModel-version
   * @return the case scoped top-level PMV in case the override project was not configured (or resolving fails),
   *         otherwise the active PMV of the configured override project
   */
  public static IProcessModelVersion getTopLevelPmv(IProcessModelVersion requestingPmv)
  {
    // The override id is read from the requesting PMV's application configuration.
    var libraryConfigId = getProjectOverrideConfiguration(requestingPmv);
    var projectContextPmv = TopLevelPmvContext.getTopLevelPmv(requestingPmv);

    if (libraryConfigId.isEmpty())
    {
      LOGGER.debug("Using case scoped PMV " + projectContextPmv);
      return projectContextPmv;
    }

    // A configured id only takes effect if a matching dependent library PMV is found; otherwise
    // the case-scoped PMV is returned.
    return getConfiguredOverrideProjectManager(projectContextPmv, libraryConfigId.get());
  }

  private static Optional<String> getProjectOverrideConfiguration(IProcessModelVersion pmv)
  {
    if (pmv == null)
    {
      return Optional.empty();
    }
    var override = Optional.ofNullable(pmv)
            .map(p -> (IApplicationInternal) p.getApplication())
            .flatMap(app -> app.getConfiguration().get(OVERRIDE_PROJECT_KEY));

    // Blank values such as "  " count as not configured.
    return override.filter(id -> !id.isBlank());
  }

  private static IProcessModelVersion getConfiguredOverrideProjectManager(IProcessModelVersion projectContextPmv, String libraryConfigId)
  {
    // Only PMVs related to the case PMV as DEPENDENT can be chosen.
    List<IProcessModelVersion> dependentPmvs = projectContextPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT);

    List<IProcessModelVersion> pmvs = dependentPmvs.stream()
            .filter(pmv -> isOverridingProject(pmv, libraryConfigId))
            .collect(Collectors.toList());
    
    // With no matching dependent PMV, fall back to the case PMV. An error is logged only when the
    // application has no released library with this id, so an existing but unrelated library falls
    // back without a log entry.
    if(pmvs.isEmpty())
    {
      IApplication application = projectContextPmv.getProcessModel().getApplication();
      boolean overrideExists = Optional.ofNullable(application.findReleasedLibrary(libraryConfigId)).isPresent();
      
      if(!overrideExists)
      {
        LOGGER.error("Configured '"+OVERRIDE_PROJECT_KEY+"' does not exist: " + libraryConfigId);
      }

      return projectContextPmv;
    }

    List<IProcessModelVersion> activePmvs = pmvs.stream()
            .filter(pmv -> pmv.getActivityOperationState() == ActivityOperationState.ACTIVE)
            .collect(Collectors.toList());

    // A released active PMV is preferred; otherwise the first active one is used, in the order
    // returned by getAllRelatedProcessModelVersions.
    Optional<IProcessModelVersion> configuredPMV = activePmvs.stream()
            .filter(pmv -> pmv.getReleaseState() == ReleaseState.RELEASED)
            .findFirst()
            .or(() -> activePmvs.stream().findFirst());

    // Matching PMVs exist but none is active: log and fall back to the case PMV.
    if(configuredPMV.isEmpty())
    {
      LOGGER.error("Configured '"+OVERRIDE_PROJECT_KEY+"' with id '" + libraryConfigId + "' has no active PMV in " + pmvs);
      return projectContextPmv;
    }

    return configuredPMV.get();
  }

  private static boolean isOverridingProject(IProcessModelVersion pmv, String libraryConfigId)
  {
    var library = pmv.getLibrary();
    // PMVs without a library never match an override id.
    if (library == null)
    {
      return false;
    }

    return StringUtils.equals(pmv.getLibrary().getId(), libraryConfigId);
  }

}
