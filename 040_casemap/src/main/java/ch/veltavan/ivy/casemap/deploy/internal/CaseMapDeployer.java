/*
 * Synchronizes the case maps stored in the runtime repository for a process model version with the
 * case-map configurations of the project being deployed. Each deploy call gets its own PmvDeployer
 * holding the version and the deployment context. Its execute method first reads the project's
 * case maps, then removes runtime case maps whose UUID no longer appears among them, then updates
 * or creates one runtime entry per configured case map. A ResourceDataModelException is rethrown
 * as a RuntimeException, which stops the deployment.
 */
package ch.veltavan.ivy.casemap.deploy.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.casemap.configuration.restricted.IProjectCaseMapManager;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCaseRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepository;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

public class CaseMapDeployer implements IProjectResourceDeployer
{
  @Inject
  private ICaseMapRdmManager resourceManager;

  @Inject
  private ICaseMapRepository caseMapRepo;

  @Override
  public void deploy(IProcessModelVersion pmv, DeploymentContext context)
  {
    // A fresh PmvDeployer per call keeps the version and context out of this instance, which holds
    // only the injected services.
    new PmvDeployer(pmv, context).execute();
  }

  @Override
  public List<String> categories()
  {
    // Returns the fixed categories "designer" and "engine" as an unmodifiable list.
    return List.of("designer", "engine");
  }

  private class PmvDeployer
  {
    private final IProcessModelVersion pmv;
    private final DeploymentContext context;

    PmvDeployer(IProcessModelVersion pmv, DeploymentContext context)
    {
      this.pmv = pmv;
      this.context = context;
    }

    void execute()
    {
      try
      {
        Set<ICaseMap> caseMaps = findCaseMapsInProject();
        // Deletion and update both use the same project set matched by UUID, so each runtime case
        // map is either deleted or updated, never both.
        deleteNotExistingCaseMapsInPmv(caseMaps);
        updateOrCreateCaseMaps(caseMaps);
      }
      catch (ResourceDataModelException ex)
      {
        // Wraps the checked exception because deploy declares no checked exceptions.
        throw new RuntimeException("Failed to deploy Case Maps", ex);
      }
    }

    private void deleteNotExistingCaseMapsInPmv(Set<ICaseMap> caseMapsFromProject)
    {
      // The runtime model's ICaseMap is written fully qualified because the configuration ICaseMap
      // is the imported one.
      List<ch.veltavan.ivy.casemap.runtime.model.ICaseMap> caseMaps = caseMapRepo.allOf(pmv);
      for (ch.veltavan.ivy.casemap.runtime.model.ICaseMap caseMap : caseMaps)
      {
        if (isCaseMapRemovedFromProject(caseMapsFromProject, caseMap))
        {
          deleteCaseMapIfPossible(caseMap);
        }
      }
    }

    private void deleteCaseMapIfPossible(ch.veltavan.ivy.casemap.runtime.model.ICaseMap caseMap)
    {
      // Inside the designer, deletion is unconditional. Otherwise it happens only when no business
      // case references the case map, and a warning is logged instead.
      if (EngineMode.isEmbeddedInDesigner() || isCaseMapNotInUse(caseMap))
      {
        caseMapRepo.delete(caseMap);
      }
      else
      {
        context.logger().warning("Case map " + caseMap.getFilename().getFullyQualifiedName() +" will not be deleted "
                +"because its already used for business cases.");
      }
    }

    private boolean isCaseMapNotInUse(ch.veltavan.ivy.casemap.runtime.model.ICaseMap caseMap)
    {
      return !ICaseMapBusinessCaseRepository.instance().hasBusinessCases(caseMap);
    }

    private boolean isCaseMapRemovedFromProject(Set<ICaseMap> caseMapsFromProject,
            ch.veltavan.ivy.casemap.runtime.model.ICaseMap caseMap)
    {
      // Matches on UUID only, so a renamed file that keeps its model UUID still counts as present.
      // An empty project set makes every runtime case map count as removed.
      return caseMapsFromProject.stream().noneMatch(c -> c.getModel().getUuid().equals(caseMap.getUuid()));
    }

    private Set<ICaseMap> findCaseMapsInProject() throws ResourceDataModelException
    {
      // CURRENT_PROJECT limits the result to this project's own case maps.
      return resourceManager.getProjectDataModelFor(pmv)
              .getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
    }

    private void updateOrCreateCaseMaps(Set<ICaseMap> configCaseMaps)
    {
      for (ICaseMap configCaseMap : configCaseMaps)
      {
        updateOrCreateCaseMap(configCaseMap);
      }
    }

    private void updateOrCreateCaseMap(ICaseMap configCaseMap)
    {
      Optional<ch.veltavan.ivy.casemap.runtime.model.ICaseMap> wfCaseMap =
              caseMapRepo.find(pmv, configCaseMap.getModel().getUuid());
      // An entry found by the model UUID gets the configuration's filename and model. Otherwise a
      // new entry is created under that UUID.
      if (wfCaseMap.isPresent())
      {
        wfCaseMap.get().setFilename(configCaseMap.getFilename());
        wfCaseMap.get().setModel(configCaseMap.getModel());
      }
      else
      {
        caseMapRepo.create(pmv, configCaseMap.getModel().getUuid(),
                configCaseMap.getFilename(), configCaseMap.getModel());
      }
    }
  }
}
