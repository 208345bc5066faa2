package ch.veltavan.ivy.casemap.runtime.repo.restricted;

import ch.veltavan.ivy.workflow.ICase;

import java.util.Date;
import java.util.Optional;

public interface ICaseMapEvent {

  ICaseMapBusinessCase getCaseMapBusinessCase();

  /**
   * @return when did the event happen in ts (timestamp)
   */
  Date getTimestamp();

  CaseMapEventKind getKind();

  String getStage();

  String getProcessId();

  /**
   * @return The ICase instance of the process. May be empty if no such process case instance exists anymore.
   */
  Optional<ICase> getProcessCase();

  String getMilestone();

  String getReason();

  /**
   * NEW events are still waiting for the engine and ERROR events are candidates for retry, as
   * defined in ProcessingState.
   */
  ProcessingState getProcessingState();
  void processedByEngine();

  String getProcessingErrorMessage();

  int getProcessingErrorCount();

  Date getProcessingRetryTimestamp();

  void errorInEngine(Exception ex);

}
