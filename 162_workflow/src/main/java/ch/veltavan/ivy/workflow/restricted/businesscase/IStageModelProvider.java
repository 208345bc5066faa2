package ch.veltavan.ivy.workflow.restricted.businesscase;

import ch.veltavan.ivy.workflow.businesscase.StageId;

/**
 * Load the IDesignStage name for a given StageId and CaseId
 */
public interface IStageModelProvider
{
  /**
   * Load the IDesignStage name for a given StageId and CaseId
   *
   * @param businessCaseId the ID of the business case
   * @param stageId the StageId to be resolved to a IDesignStage from the StageModel
   * @return name of the IDesignStage
   */
  String getName(long businessCaseId, StageId stageId);
}
