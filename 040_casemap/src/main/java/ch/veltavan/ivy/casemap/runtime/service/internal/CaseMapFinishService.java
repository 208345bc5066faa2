/*
 * Ends a case map business case in one system database transaction. It marks the business case
 * done, then fires the after-stage event for its current stage and the after-case-map-end event.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.runtime.internal.event.CaseMapRuntimeEventPublisher;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.restricted.businesscase.BusinessCaseDoneOperation;

import jakarta.inject.Inject;

class CaseMapFinishService
{
  @Inject
  private ISystemDatabasePersistencyService ps;

  void finish(ICaseMapBusinessCase caseMapBusinessCase)
  {
    ps.tx().execute(tx -> {
      IBusinessCase businessCase = caseMapBusinessCase.getBusinessCase();
      new BusinessCaseDoneOperation(businessCase, tx).done();

      CaseMapRuntimeEventPublisher eventPublisher = new CaseMapRuntimeEventPublisher(caseMapBusinessCase.getCaseMap());
      // Requires a current stage; the after-stage event comes before the end event, so listeners
      // see the last stage close before the map ends.
      eventPublisher.fireAfterStageEvent(caseMapBusinessCase.findCurrentStage().getModel());
      eventPublisher.fireAfterCaseMapEndEvent();
    });
  }


}
