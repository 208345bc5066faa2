/*
 * Checks that each case map configuration of the project being deployed still has the stages and
 * processes that running case map instances use in the target process model version. validate
 * builds a new Validator for each context. The Validator reads the target version once. It then
 * compares event repository data against each configuration whose UUID has a runtime case map in
 * that version. Each mismatch is reported to the context as an error issue, and nothing is thrown
 * for it.
 */
package ch.veltavan.ivy.casemap.deploy.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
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

import jakarta.inject.Inject;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CaseMapDeploymentValidator implements DeploymentValidator {

  @Inject
  ICaseMapRepository caseMapRepo;

  @Inject
  ICaseMapEventRepository caseMapEventRepo;

  @Inject
  private ICaseMapRdmManager configManager;

  @Override
  public void validate(ValidationContext context) throws ResourceDataModelException {
    // A new Validator per call holds this context and its target version, so the outer object
    // keeps only the injected repositories and manager.
    new Validator(context).validate();
  }

  private class Validator {

    private final ValidationContext ctx;
    private final IProcessModelVersion pmv;

    private Validator(ValidationContext ctx) {
      this.ctx = ctx;
      // The target version is null when the context has none, and validate then reports nothing.
      this.pmv = ctx.targetPmv().orElse(null);
    }

    private void validate() {
      if (pmv == null) {
        return;
      }

      // Only models returned for the CURRENT_PROJECT scope are checked.
      Set<ICaseMap> caseMapConfigs = configManager.getProjectDataModelFor(ctx.projectToDeploy()).getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
      for (ICaseMap caseMapConfig : caseMapConfigs) {
        checkIntegrity(caseMapConfig);
      }
    }

    private void checkIntegrity(ICaseMap caseMapConfig) {
      CaseMapModel model = caseMapConfig.getModel();
      Optional<ch.veltavan.ivy.casemap.runtime.model.ICaseMap> wfCaseMap = caseMapRepo.find(pmv, model.getUuid());

      // A configuration with no runtime case map in the target version is skipped without any
      // check.
      if (wfCaseMap.isPresent()) {
        checkStages(caseMapConfig);
        checkProcesses(caseMapConfig, wfCaseMap.get().getModel());
      }
    }

    private void checkStages(ICaseMap caseMapRdm) {
      CaseMapModel model = caseMapRdm.getModel();
      // Copied into a HashSet because removeAll modifies the set. Running stages minus configured
      // stages leaves the dropped ones. For example, running {A, B} against configured {A} leaves
      // {B}, and all missing ids are reported in a single issue.
      Set<StageId> missingStageIds = new HashSet<>(caseMapEventRepo.getRunningStageIds(pmv, model.getUuid()));
      missingStageIds.removeAll(getStageIds(model));

      if (!missingStageIds.isEmpty()) {
        var issue = ValidationIssue.error()
            .message("The running stages with id {0} are no longer in the Case Map ''{1}''. The missing stages are required to keep running Case Map instances executable.")
            .howToFix("Add the missing stages to the Case Map again").arg(missingStageIds).arg(caseMapRdm.getFilename());

        ctx.issue(issue);
      }
    }

    private void checkProcesses(ICaseMap caseMapRdm, CaseMapModel runtimeModel) {
      // Running process ids are fetched with the runtime model's UUID, and each one is then
      // located in both the runtime and the configured model.
      for (StageProcessId processId : caseMapEventRepo.getRunningProcessIds(pmv, runtimeModel.getUuid())) {
        StageId runtimeStageId = getStageIdOfProcess(runtimeModel, processId);
        StageId rdmStageId = getStageIdOfProcess(caseMapRdm.getModel(), processId);

        // An issue is raised when the process has no stage at runtime, or when its configured
        // stage differs or is absent, since equals with null is false. For example, process P in
        // stage S1 at runtime but in S2 in the configuration gives an error that names S1.
        if (runtimeStageId == null || !runtimeStageId.equals(rdmStageId)) {
          var issue = ValidationIssue.error()
              .message("The process ''{0}'' was not found in stage ''{1}'' of the Case Map ''{2}''. The missing process is required in the stage, to keep running Case Map instances executable.")
              .howToFix("Add the missing process to the correct stage").arg(processId).arg(runtimeStageId).arg(caseMapRdm.getFilename());

          ctx.issue(issue);
        }
      }
    }

    static Set<StageId> getStageIds(CaseMapModel caseMapModel) {
      // Returned as a set so that removeAll in checkStages matches by StageId equality.
      return caseMapModel.getStages().stream().map(StageModel::getId).collect(Collectors.toSet());
    }

    static StageId getStageIdOfProcess(CaseMapModel caseMapModel, StageProcessId processId) {
      // A process belongs to a stage when it is a regular process or a side step there. findAny
      // returns one matching stage id, or null when no stage matches.
      return caseMapModel.getStages().stream().filter(stage -> stage.getProcess(processId).isPresent() || stage.getSideStep(processId).isPresent()).map(StageModel::getId).findAny().orElse(null);
    }
  }
}
