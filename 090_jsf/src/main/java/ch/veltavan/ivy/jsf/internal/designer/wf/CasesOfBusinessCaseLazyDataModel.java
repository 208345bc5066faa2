package ch.veltavan.ivy.jsf.internal.designer.wf;

import ch.veltavan.ivy.workflow.query.CaseQuery;

/**
 * Lists the cases of one business case, the business case itself included, in the order they
 * were created.
 */
@SuppressWarnings("restriction")
public class CasesOfBusinessCaseLazyDataModel extends AbstractCaseLazyDataModel
{
  private static final long serialVersionUID = 1L;
  private final long businessCaseId;

  public CasesOfBusinessCaseLazyDataModel(long businessCaseId)
  {
    this.businessCaseId = businessCaseId;
  }

  @Override
  protected CaseQuery createQuery()
  {
    return CaseQuery.create().where().businessCaseId().isEqual(businessCaseId)
            .orderBy().caseId().ascending();
  }
}
