/*
 * Collects settings for a new case through chained methods and turns them into a CaseData in
 * createCaseData. Values that are never set stay null, except the state, which defaults to
 * RUNNING. The creator falls back to the session user.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.util.date.Now;
import ch.veltavan.util.uuid.UUIDFactory;

import java.util.Date;

public class CaseDataBuilder {

  private final IProcessStart processStart;
  private final WorkflowSession workflowSession;
  private final CaseDefinition caseDefinition;
  /**
   * The state must not be null when createCaseData runs, because its business state is read there.
   */
  private CaseState state = CaseState.RUNNING;;
  private Long key;
  private Long businessCaseKey;
  private Long triggeredByTaskKey;
  private String creatorId;

  public CaseDataBuilder(IProcessStart processStart, WorkflowSession workflowSession, CaseDefinition caseDefinition) {
    this.processStart = processStart;
    this.workflowSession = workflowSession;
    this.caseDefinition = caseDefinition;
  }

  public CaseDataBuilder withCaseState(CaseState caseState) {
    this.state = caseState;
    return this;
  }

  public CaseDataBuilder withCaseId(Long caseId) {
    this.key = caseId;
    return this;
  }

  public CaseDataBuilder attachToBusinessCaseId(Long businessCaseId) {
    this.businessCaseKey = businessCaseId;
    return this;
  }

  public CaseDataBuilder triggeredByTaskId(Long triggeredByTaskId) {
    this.triggeredByTaskKey = triggeredByTaskId;
    return this;
  }

  public CaseDataBuilder setCreator(String creatorId) {
    this.creatorId = creatorId;
    return this;
  }

  public CaseData createCaseData() {
    // A null business case key gives INITIAL; any other key gives SUB. For example,
    // attachToBusinessCaseId(42L) produces a SUB case whose business case key is 42. This method
    // never produces BUSINESS.
    CaseKind caseKind = businessCaseKey == null ? CaseKind.INITIAL : CaseKind.SUB;
    // A single Date fills two start-related slots in the constructor, so those two values are
    // identical.
    Date start = Now.asDate("case.start");
    return new CaseData(key, UUIDFactory.create(), businessCaseKey, caseKind,
            workflowSession.getSecurityContext().getId(),
            processStart.getProcessModelVersion().getApplication().id(),
            processStart.getTaskStart().getId(),
            getCreatorId(),
            triggeredByTaskKey,
            start, null, start, null, null, null, state, state.getBusinessState(),
            WorkflowPriority.valueOf(caseDefinition.getPriority()), "", caseDefinition.getCategoryPath());
  }

  /**
   * An id set through setCreator wins. Without one, the session user's security member id is used,
   * and the result is null when the session has no user.
   */
  private String getCreatorId() {
    if (creatorId != null) {
      return creatorId;
    }
    IUser sessionUser = workflowSession.getSessionUser();
    if (sessionUser == null) {
      return null;
    }
    return sessionUser.getSecurityMemberId();
  }

}
