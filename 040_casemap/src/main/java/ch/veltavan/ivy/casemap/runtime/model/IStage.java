package ch.veltavan.ivy.casemap.runtime.model;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.model.value.Icon;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import java.util.List;
import java.util.Locale;

@PublicAPI
public interface IStage
{
  /**
   * The business case stores this id; CaseMapBusinessCase.findCurrentStage resolves the current
   * stage from it through ICaseMap.findStage.
   */
  StageId getId();

  /**
   * Gets the name of the stage in current locale
   *
   * @return the name
   */
  @PublicAPI
  String getName();

  /**
   * Gets the name of the stage in the given locale
   *
   * @param locale the locale
   * @return the name
   */
  @PublicAPI
  String getName(Locale locale);

  /**
   * Gets a culture specific text from the projects CMS.
   * @param key The key of the text
   * @return The text
   */
  @PublicAPI
  String getLocalizedText(String key);

  /**
   * Gets a culture specific text from the projects CMS.
   * @param key The key of the text
   * @param locale The culture's locale
   * @return The text
   */
  @PublicAPI
  String getLocalizedText(String key, Locale locale);

  /**
   * Gets the icon
   *
   * @return the icon
   */
  @PublicAPI
  Icon getIcon();

  /**
   * @return true if this stage terminates the case
   */
  @PublicAPI
  boolean isTerminating();

  StageModel getModel();

  /**
   * Gets the side stepping processes.
   *
   * @return the side step process models
   */
  List<IStageProcess> getSideStepProcesses();

  /**
   * Finds and returns the first process in this stage that has a valid start tag.
   *
   * @return the first process of this stage or null if there is not process with a
   *         valid start tag in this stage
   */
  IStageProcess findFirstProcess();

  /**
   * Searches by id among the side step processes; findProcess is a separate lookup.
   */
  IStageProcess findSideStepProcess(StageProcessId processId);

  IStageProcess findProcess(StageProcessId processId);

  IStageProcess findFirstProcessToExecute(IBusinessCase businessCase);

  /**
   * Receives the last executed process as a StageProcessModel, not an IStageProcess, together with
   * the business case it ran in.
   */
  IStageProcess findNextProcessToExecute(IBusinessCase businessCase, StageProcessModel lastExecutedProcess);
}
