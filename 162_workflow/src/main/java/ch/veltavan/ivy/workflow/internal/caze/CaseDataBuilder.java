/*
 * Gathers case values through chainable setters and turns them into one CaseData in
 * createCaseData. Unset values fall back to defaults: state RUNNING, no business case, no
 * triggering task, and a creator taken from the session user. Process model, application and task
 * start ids are read from the process start, the security context id from the session, and every
 * call draws a new UUID.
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

public class CaseDataBuilder
{
  private final IProcessStart processStart;
  private final WorkflowSession workflowSession;
  private final CaseDefinition caseDefinition;
  /**
   * Stays RUNNING unless withCaseState replaces it.
   */
  private CaseState state = CaseState.RUNNING;
  private Long key;
  private Long businessCaseKey;
  private Long triggeredByTaskKey;
  private String creatorId;

  public CaseDataBuilder(IProcessStart processStart, WorkflowSession workflowSession, CaseDefinition caseDefinition)
  {
    this.processStart = processStart;
    this.workflowSession = workflowSession;
    this.caseDefinition = caseDefinition;
  }

  public CaseDataBuilder withCaseState(CaseState caseState)
  {
    this.state = caseState;
    return this;
  }

  public CaseDataBuilder withCaseId(Long caseId)
  {
    this.key = caseId;
    return this;
  }

  public CaseDataBuilder attachToBusinessCaseId(Long businessCaseId)
  {
    this.businessCaseKey = businessCaseId;
    return this;
  }

  public CaseDataBuilder triggeredByTaskId(Long triggeredByTaskId)
  {
    this.triggeredByTaskKey = triggeredByTaskId;
    return this;
  }

  public CaseDataBuilder setCreator(String creatorId)
  {
    this.creatorId = creatorId;
    return this;
  }

  public CaseData createCaseData()
  {
    // businessCaseKey decides the kind: null gives INITIAL, while an id such as 42 gives SUB.
    CaseKind caseKind = businessCaseKey == null ? CaseKind.INITIAL : CaseKind.SUB;
    // One timestamp is read and passed in two argument positions, so both hold the identical
    // instant.
    final Date start = Now.asDate("case.start");
    return new CaseData(
            key,
            processStart.getProcessModelVersion().getProcessModel().getId(),
            UUIDFactory.create(),
            businessCaseKey,
            caseKind,
            workflowSession.getSecurityContext().getId(),
            processStart.getProcessModelVersion().getApplication().getId(),
            processStart.getTaskStart().getId(),
            getCreatorId(),
            triggeredByTaskKey,
            start,
            null,
            start,
            null,
            null,
            null,
            state,
            state.getBusinessState(),
            WorkflowPriority.valueOf(caseDefinition.getPriority()),
            "",
            caseDefinition.getCategoryPath());
  }
  
  /**
   * An explicit creator wins; otherwise the session user's security member id is used, and null is
   * returned when the session has no user.
   */
  private String getCreatorId()
  {
    if (creatorId != null)
    {
      return creatorId;
    }
    IUser sessionUser = workflowSession.getSessionUser();
    if (sessionUser == null)
    {
      return null;
    }
    return sessionUser.getSecurityMemberId();
  }

}
