/*
 * Wraps one case map configuration model, together with its process model version, as a runtime
 * case map that scripts and workflow code navigate. Names and descriptions come first from
 * localized texts under "/CaseMaps", keyed by the map id, and fall back to the model and then the
 * filename. Stage and process lookups read the current model on every call and wrap the matches in
 * new Stage and StageProcess objects, so results always reflect the latest model passed to
 * setModel. The model and filename can be replaced after construction, while the uuid and process
 * model version stay fixed.
 */
package ch.veltavan.ivy.casemap.runtime.internal.model;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.model.value.CaseMapId;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.ICaseMapStarter;
import ch.veltavan.ivy.casemap.runtime.internal.CaseMapStarter;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CaseMap implements ICaseMap {
    private final UUID uuid;
    private CaseMapFilename filename;
    private final IProcessModelVersion pmv;
    /**
     * Replaceable through setModel. Every lookup reads it at call time, so no derived stage
     * objects are cached.
     */
    private CaseMapModel model;
    /**
     * Created on first use by textResolver() and reused for later calls.
     */
    private ILocalizedTextResolver textResolver;

    public CaseMap(UUID uuid, CaseMapFilename filename, IProcessModelVersion pmv, CaseMapModel model) {
        this.uuid = uuid;
        this.filename = filename;
        this.pmv = pmv;
        this.model = model;
    }

    @Override
    public CaseMapId getId() {
        return model.getId();
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String getName() {
        return getName(null);
    }

    @Override
    public String getName(Locale locale) {
        // Lookup order: the localized text, then the model name, then the filename's simple name.
        // isBlank treats null, empty and whitespace-only values alike, so each one triggers the
        // next fallback.
        String name = getLocalizedText("name", locale);
        if (StringUtils.isBlank(name)) {
            name = getModel().getName();
        }
        if (StringUtils.isBlank(name)) {
            name = getFilename().getSimpleName();
        }
        return name;
    }

    @Override
    public String getDescription() {
        return getDescription(null);
    }

    @Override
    public String getDescription(Locale locale) {
        // Unlike getName, there is no filename fallback, so a blank model description is returned
        // as it is.
        String description = getLocalizedText("description", locale);
        if (StringUtils.isBlank(description)) {
            description = getModel().getDescription();
        }
        return description;
    }

    @Override
    public String getLocalizedText(String key) {
        return getLocalizedText(key, null);
    }

    @Override
    public String getLocalizedText(String key, Locale locale) {
        // Keys are prefixed with the raw map id. For example, an id of "order" with key "name"
        // looks up "order/name" under the "/CaseMaps" resource root.
        return textResolver().getLocalizedText(getId().getRaw() + "/" + key, locale);
    }

    private ILocalizedTextResolver textResolver() {
        if (textResolver == null) {
            // The process model version is read from the final pmv field, so caching the resolver
            // cannot go stale when the model or filename changes.
            textResolver = ILocalizedTextResolver.createFor("/CaseMaps", getProcessModelVersion());
        }
        return textResolver;
    }

    @Override
    public CaseMapFilename getFilename() {
        return filename;
    }

    @Override
    public void setFilename(CaseMapFilename filename) {
        this.filename = filename;
    }

    @Override
    public CaseMapModel getModel() {
        return model;
    }

    @Override
    public void setModel(CaseMapModel caseMapModel) {
        // Only the setter rejects null. The constructor and Builder accept a null model, after
        // which getId and every lookup would fail.
        if (caseMapModel == null) {
            throw new IllegalArgumentException("model must not be null");
        }
        this.model = caseMapModel;
    }

    @Override
    public IWorkflowContext getWorkflowContext() {
        // A new context is built on each call from the security context of the version's
        // application.
        return IWorkflowContext.of(pmv.getApplication().getSecurityContext());
    }

    @Override
    public IWorkflowProcessModelVersion getProcessModelVersion() {
        return IWorkflowProcessModelVersion.of(pmv);
    }

    @Override
    public IStageProcess findFirstProcess() {
        // Returns null when the model has no first stage; otherwise the search continues in that
        // stage's first process.
        IStage stage = findFirstStage();
        if (stage == null) {
            return null;
        }
        return stage.findFirstProcess();
    }

    @Override
    public ICaseMapStarter starter() {
        // Each call returns a new starter bound to this map.
        return new CaseMapStarter(this);
    }

    @Override
    public IStage findFirstStage() {
        return getModel().getFirstStage()
            .map(s -> (IStage)new Stage(this, s))
            .orElse(null);
    }

    @Override
    public IStageProcess findSideStepProcess(StageId stageId, StageProcessId sideStepProcessId) {
        // Returns null when no stage has this id, without checking side steps in other stages.
        IStage stage = findStage(stageId);
        if (stage == null) {
            return null;
        }
        return stage.findSideStepProcess(sideStepProcessId);
    }

    @Override
    public IStageProcess findSideStepProcess(StageProcessId sideStepProcessId) {
        // Stages are scanned in model order, and the first stage that owns a side step with this
        // id wins. The returned process gets a newly built Stage as its parent.
        for (StageModel stageModel : getModel().getStages()) {
            Optional<StageProcessModel> sideStep = stageModel.getSideStep(sideStepProcessId);
            if (sideStep.isPresent()) {
                Stage stage = new Stage(this, stageModel);
                return new StageProcess(this, stage, sideStep.get());
            }
        }
        return null;
    }

    @Override
    public IStageProcess findProcess(StageProcessId processId) {
        // getStages wraps every stage before the search starts, and findAny does not fix which
        // match is returned when several stages hold the same process id.
        return getStages().stream()
            .map(s -> s.findProcess(processId))
            .filter(Objects::nonNull)
            .findAny()
            .orElse(null);
    }

    @Override
    public IStage findNextStageAfter(IStage stage) {
        // Returns null for the last stage. The argument must not be null, because its model is
        // read directly.
        StageModel nextStage = getModel().getNextStageAfter(stage.getModel()).orElse(null);
        if (nextStage == null) {
            return null;
        }
        return new Stage(this, nextStage);
    }

    @Override
    public List<IStage> getStages() {
        // Builds new Stage wrappers on every call, and each one creates its own "/Stages" text
        // resolver.
        return getModel().getStages().stream()
            .map(stageModel -> (IStage)new Stage(this, stageModel))
            .collect(Collectors.toList());
    }

    @Override
    public IStage findStage(StageId stageId) {
        return getModel().getStage(stageId)
                .map(s -> (IStage)new Stage(this, s))
                .orElse(null);
    }

    public static CaseMap.Builder create() {
        return new CaseMap.Builder();
    }

    /**
     * Fields start as null and are passed to the constructor unchanged, so no required values are
     * checked.
     */
    public static class Builder {
        private UUID uuid;
        private CaseMapFilename filename;
        private IProcessModelVersion pmv;
        private CaseMapModel model;

        public CaseMap.Builder uuid(UUID uuid) {
            this.uuid= uuid;
            return this;
        }

        public CaseMap.Builder filename(CaseMapFilename filename) {
            this.filename = filename;
            return this;
        }
        public CaseMap.Builder pmv(IProcessModelVersion pmv) {
            this.pmv = pmv;
            return this;
        }
        public CaseMap.Builder model(CaseMapModel model) {
            this.model = model;
            return this;
        }

        public CaseMap toCaseMap() {
            return new CaseMap(uuid, filename, pmv, model);
        }
    }

}
