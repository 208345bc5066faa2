package ch.veltavan.ivy.jsf.internal.designer.wf;

import ch.veltavan.ivy.workflow.query.CaseQuery;

/**
 * Lists every case, the newest first, as the administrator sees them.
 */
@SuppressWarnings("restriction")
public class AdminCaseLazyDataModel extends AbstractCaseLazyDataModel
{
  private static final long serialVersionUID = 1L;

  @Override
  protected CaseQuery createQuery()
  {
    return CaseQuery.create().orderBy().caseId().descending();
  }
}
