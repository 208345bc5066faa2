/*
 * Checks before deployment that a project's case maps stay compatible with case-map instances
 * already running on the target process model version. Each validate call builds its own
 * Validator, and nothing is checked when there is no target version. For every configured case map
 * whose UUID already exists in the runtime repository, it reports an error for running stage ids
 * missing from the new model. It also reports one for running processes that are not found in the
 * same stage as in the runtime model. Problems are added to the validation context as issues
 * rather than thrown.
 */
package ch.veltavan.ivy.casemap.deploy.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.casemap.configuration.restricted.IProjectCaseMapManager;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageModel;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepository;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class CaseMapDeploymentValidationCheck implements DeploymentValidator
{
  @Inject
  ICaseMapRepository caseMapRepo;
  @Inject
  ICaseMapEventRepository caseMapEventRepo;
  @Inject
  private ICaseMapRdmManager configManager;

  @Override
  public void validate(ValidationContext context) throws ResourceDataModelException
  {
    new Validator(context).validate();
  }

  private class Validator
  {
    private final ValidationContext ctx;
    private final IProcessModelVersion pmv;

    private Validator(ValidationContext ctx)
    {
      this.ctx = ctx;
      // A null target version makes validate return at once without checking anything.
      this.pmv = ctx.targetPmv().orElse(null);
    }

    private void validate()
    {
      if (pmv == null)
      {
        return;
      }

      // The configurations come from the project being deployed, not from the target version, so
      // they describe the new state under test.
      Set<ICaseMap> caseMapConfigs = configManager.getProjectDataModelFor(ctx.projectToDeploy())
              .getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();

      for (ICaseMap caseMapConfig : caseMapConfigs)
      {
        checkIntegrity(caseMapConfig);
      }
    }

    private void checkIntegrity(ICaseMap caseMapConfig)
    {
      CaseMapModel model = caseMapConfig.getModel();
      Optional<ch.veltavan.ivy.casemap.runtime.model.ICaseMap> wfCaseMap = caseMapRepo.find(pmv, model.getUuid());
      // Case maps without a runtime entry under this UUID are skipped; only existing ones are
      // compared.
      if (wfCaseMap.isPresent())
      {
        checkStages(caseMapConfig);
        checkProcesses(caseMapConfig, wfCaseMap.get().getModel());
      }
    }

    private void checkStages(ICaseMap caseMapRdm)
    {
      CaseMapModel model = caseMapRdm.getModel();
      var stageIds = caseMapEventRepo.getRunningStageIds(pmv, model.getUuid());
      // The running ids are copied into a new HashSet so that removeAll leaves the repository's
      // result untouched. For example, running {A, B} minus model stages {A, C} leaves {B}, which
      // yields one error listing B.
      HashSet<StageId> missingStageIds = new HashSet<>(stageIds);
      missingStageIds.removeAll(getStageIds(model));

      if (!missingStageIds.isEmpty())
      {
        ValidationIssue.Builder issue = ValidationIssue.error()
                .message("The running stages with id {0} are no longer in the Case Map ''{1}''. The missing stages are required to keep running Case Map instances executable.")
                .howToFix("Add the missing stages to the Case Map again")
                .arg(missingStageIds)
                .arg(caseMapRdm.getFilename());
        ctx.issue(issue);
      }
    }

    private void checkProcesses(ICaseMap caseMapRdm, CaseMapModel runtimeModel)
    {
      // The runtime model's UUID equals the configuration's, because find matched on it.
      var processIds = caseMapEventRepo.getRunningProcessIds(pmv, runtimeModel.getUuid());
      for (StageProcessId processId : processIds)
      {
        StageId runtimeStageId = getStageIdOfProcess(runtimeModel, processId);
        CaseMapModel rdmModel = caseMapRdm.getModel();
        StageId rdmStageId = getStageIdOfProcess(rdmModel, processId);

        // An error is reported when the process is absent from the runtime model, so its stage is
        // null. It is also reported when the new model places the process in a different stage or
        // in none. For example, process P in stage S1 at runtime but in S2 in the new model yields
        // an error naming S1. One issue is reported per offending process.
        if (runtimeStageId == null || !runtimeStageId.equals(rdmStageId))
        {
          ValidationIssue.Builder issue = ValidationIssue.error()
                  .message("The process ''{0}'' was not found in stage ''{1}'' of the Case Map ''{2}''. The missing process is required in the stage, to keep running Case Map instances executable.")
                  .howToFix("Add the missing process to the correct stage")
                  .arg(processId)
                  .arg(runtimeStageId)
                  .arg(caseMapRdm.getFilename());
          ctx.issue(issue);
        }
      }
    }

    static Set<StageId> getStageIds(CaseMapModel caseMapModel)
    {
      // Collected into a set, so duplicate stage ids collapse into one.
      return caseMapModel.getStages().stream().map(StageModel::getId).collect(Collectors.toSet());
    }

    static StageId getStageIdOfProcess(CaseMapModel caseMapModel, StageProcessId processId)
    {
      // A stage matches if it has the process as a main process or as a side step. If several
      // stages match, findAny does not specify which one is returned. The result is null when none
      // matches.
      return caseMapModel.getStages()
              .stream()
              .filter(stage -> stage.getProcess(processId)
                      .isPresent() || stage.getSideStep(processId).isPresent())
              .map(StageModel::getId)
              .findAny()
              .orElse(null);
    }
  }
}
