/*
 * Describes a case map as seen at runtime. It exposes the map's identity (a CaseMapId and a UUID),
 * texts that can be localized by key and locale, and the file and configuration model, which can
 * be replaced through setters. It also gives the workflow context and process model version the
 * map belongs to, and lookups that go from the map to its stages and from stages to their
 * processes and side-step processes.
 */
package ch.veltavan.ivy.casemap.runtime.model;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.model.value.CaseMapId;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.runtime.ICaseMapStarter;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

@PublicAPI
public interface ICaseMap
{
  /**
   * Root CMS path, followed by the keys under which the name and description texts are read.
   */
  public final static String CMS_BASE_PATH = "/CaseMaps";
  public final static String CMS_NAME_KEY = "name";
  public final static String CMS_DESCRIPTION_KEY = "description";

  CaseMapId getId();

  UUID getUuid();

  @PublicAPI
  String getName();

  @PublicAPI
  String getName(Locale locale);

  @PublicAPI
  String getDescription();

  @PublicAPI
  String getDescription(Locale locale);

  @PublicAPI
  String getLocalizedText(String key);

  @PublicAPI
  String getLocalizedText(String key, Locale locale);

  CaseMapFilename getFilename();

  void setFilename(CaseMapFilename filename);

  CaseMapModel getModel();

  void setModel(CaseMapModel model);

  IWorkflowContext getWorkflowContext();

  IWorkflowProcessModelVersion getProcessModelVersion();

  /**
   * A starter to easily start new cases within this casemap.
   *
   * @return the starter
   */
  @PublicAPI
  ICaseMapStarter starter();

  /**
   * Gets the stages of this casemap.
   *
   * @return the list of stages
   */
  @PublicAPI
  List<IStage> getStages();

  IStage findFirstStage();

  IStage findStage(StageId stageId);

  /**
   * Returns the stage that follows the given one, which gives the order in which stages come after
   * each other.
   */
  IStage findNextStageAfter(IStage stage);

  IStageProcess findFirstProcess();

  IStageProcess findProcess(StageProcessId processId);

  IStageProcess findSideStepProcess(StageProcessId processId);

  /**
   * Narrows the side-step lookup to one stage, where the one-argument overload takes only the
   * process id.
   */
  IStageProcess findSideStepProcess(StageId stageId, StageProcessId processId);
}
