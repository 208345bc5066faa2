/*
 * Fluent builder that collects values for a new CaseData and derives the remaining values from the
 * process start and the workflow session. The setters only store values. createCaseData reads the
 * process model version, security context, task start and activator when it is called, and stamps
 * the creation time with the current date.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.util.Date;

public class CaseDataBuilder
{

  private final IProcessStart processStart;
  private final WorkflowSession workflowSession;
  private final CaseDefinition caseDefinition;
  /**
   * RUNNING unless withCaseState is called; withCaseState(null) overwrites it with null.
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
    // The kind depends only on whether a business case key was set: no key gives INITIAL, and any
    // key gives SUB. BUSINESS is never produced here.
    CaseKind caseKind = (businessCaseKey == null) ? CaseKind.INITIAL : CaseKind.SUB;
    // The arguments are positional and must follow the CaseData constructor's order. The priority
    // is converted from the case definition's value through WorkflowPriority.valueOf.
    CaseData caseData = new CaseData(this.key, 
              this.processStart.getProcessModelVersion().getProcessModel().getId(),
              this.businessCaseKey,
              caseKind,
              this.workflowSession.getSecurityContext().getId(),
              this.processStart.getProcessModelVersion().getApplication().getId(),
              this.processStart.getTaskStart().getId(),
              getActivator(),
              getCreatorId(),
              this.triggeredByTaskKey,
              null,
              new Date(),
              null,
              null,
              null,
              null,
              this.state,
              WorkflowPriority.valueOf(this.caseDefinition.getPriority()),
              "",
              null,
              caseDefinition.getCategoryPath());
    return caseData;
  }

  private String getActivator()
  {
    ISecurityMember activator = this.processStart.getActivator();
    return activator != null?activator.getSecurityMemberId():null;
  }

  private String getCreatorId()
  {
    // A creator given through setCreator takes precedence. Otherwise the session user's member id
    // is used, and without a session user the creator is null.
    if (creatorId != null)
    {
      return creatorId;
    }
    IUser sessionUser = this.workflowSession.getSessionUser();
    if (sessionUser == null)
    {
      return null;
    }
    return sessionUser.getSecurityMemberId();
  }
}
