/*
 * Runtime view of one stage of a case map, pairing the stage's configuration model with a
 * BusinessCaseStage that resolves localized names and texts under the "/Stages" resource root.
 * Process lookups wrap matching process models in new StageProcess objects linked to this stage
 * and its case map. The two "to execute" searches walk the configured processes in order and stop
 * at the first one whose precondition holds. Equality and hashing depend only on the stage id.
 */
package ch.veltavan.ivy.casemap.runtime.internal.model;

import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.model.value.Icon;
import ch.veltavan.ivy.workflow.businesscase.BusinessCaseStage;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Stage implements IStage {

  private final String ICON_CSS_PROTOCOL = "css:";

  private final ICaseMap caseMap;
  private final StageModel stageModel;
  private final BusinessCaseStage businessCaseStage;

  /**
   * The public constructor derives the resolver from the case map's process model version. The
   * package-private one takes a ready resolver instead.
   */
  public Stage(ICaseMap caseMap, StageModel stageModel) {
    this(caseMap, stageModel, createLocalizedTextResolver(caseMap));
  }

  Stage(ICaseMap caseMap, StageModel stageModel, ILocalizedTextResolver textResolver) {
    this.caseMap = caseMap;
    this.stageModel = stageModel;
    // The stage id and configured name are captured when the object is built, so later model edits
    // do not change the name that BusinessCaseStage resolves.
    this.businessCaseStage = BusinessCaseStage.createFor(stageModel.getId(), stageModel.getName(), textResolver);
  }

  private static ILocalizedTextResolver createLocalizedTextResolver(ICaseMap caseMap) {
    return ILocalizedTextResolver.createFor("/Stages", caseMap.getProcessModelVersion());
  }

  @Override
  public StageId getId() {
    return stageModel.getId();
  }

  @Override
  public String getName() {
    return getName(null);
  }

  @Override
  public String getName(Locale locale) {
    return businessCaseStage.getName(locale);
  }

  @Override
  public String getLocalizedText(String key) {
    return businessCaseStage.getLocalizedText(key);
  }

  @Override
  public String getLocalizedText(String key, Locale locale) {
    return businessCaseStage.getLocalizedText(key, locale);
  }

  @Override
  public Icon getIcon() {
    // Strips a leading "css:" only when it is present, matching case-sensitively. For example,
    // "css:si si-flag" becomes "si si-flag", while "si-flag" is passed on unchanged.
    String cssClass = Strings.CS.removeStart(stageModel.getIcon(), ICON_CSS_PROTOCOL);
    return Icon.createCssIcon(cssClass);
  }

  @Override
  public boolean isTerminating() {
    return stageModel.getIsTerminating();
  }

  @Override
  public StageModel getModel() {
    return stageModel;
  }

  @Override
  public List<IStageProcess> getSideStepProcesses() {
    return stageModel.getSideSteps().stream()
        .map(p -> {
          return (IStageProcess)new StageProcess(caseMap, this, p);
        }).collect(Collectors.toList());
  }

  @Override
  public IStageProcess findFirstProcess() {
    return stageModel.getFirstProcess()
        .map(firstProcess -> {
          return (IStageProcess)new StageProcess(caseMap, this, firstProcess);
        })
        .orElse(null);
  }

  /**
   * Convenience overload that wraps a raw id string into a StageProcessId.
   */
  public IStageProcess findSideStepProcess(String sideStepProcessId) {
    return findSideStepProcess(new StageProcessId(sideStepProcessId));
  }

  @Override
  public IStageProcess findSideStepProcess(StageProcessId sideStepProcessId) {
    return stageModel.getSideStep(sideStepProcessId)
        .map(p -> {
          return (IStageProcess)new StageProcess(caseMap, this, p);
        })
        .orElse(null);
  }

  public IStageProcess findProcess(String id) {
    return findProcess(new StageProcessId(id));
  }

  @Override
  public IStageProcess findProcess(StageProcessId processId) {
    return stageModel.getProcess(processId)
        .map(p -> (IStageProcess)new StageProcess(caseMap, this, p))
        .orElse(null);
  }

  @Override
  public IStageProcess findFirstProcessToExecute(IBusinessCase businessCase) {
    // The stream is lazy, so preconditions are evaluated one by one in model order and those after
    // the first match never run. This matters because evaluating a precondition can execute a
    // script and fire events. Returns null when no process qualifies.
    return stageModel.getProcesses().stream()
        .map(p -> (IStageProcess)new StageProcess(caseMap, this, p))
        .filter(p -> p.fullfillsPreCondition(businessCase))
        .findFirst()
        .orElse(null);
  }

  @Override
  public IStageProcess findNextProcessToExecute(IBusinessCase businessCase, StageProcessModel beforeProcess) {
    // Works like findFirstProcessToExecute, but considers only the processes that the model orders
    // after beforeProcess.
    return stageModel.streamProcessesAfter(beforeProcess)
            .map(p -> (IStageProcess)new StageProcess(caseMap, this, p))
            .filter(p -> p.fullfillsPreCondition(businessCase))
            .findFirst()
            .orElse(null);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // Requires the exact Stage class, so subclasses never compare equal. Stages from different
    // case maps that share an id do compare equal.
    if (obj.getClass() != Stage.class) {
      return false;
    }

    Stage other = (Stage) obj;
    return new EqualsBuilder()
        .append(getId(), other.getId())
        .isEquals();
  }

  @Override
  public int hashCode() {
    // Hashes the raw id string while equals compares StageId objects, which keeps hashing tied to
    // the id alone as equality is.
    return new HashCodeBuilder().append(getId().getRaw()).toHashCode();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("id", getId().getRaw()).build();
  }
}
