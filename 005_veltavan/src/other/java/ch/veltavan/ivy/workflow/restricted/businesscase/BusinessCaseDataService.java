/*
 * Stores and looks up the link between a business case and a business data id, keyed per case and
 * Java type name. find reads by case id and class name, create inserts a new row, delete removes a
 * row by business data id, and findBusinessCase goes from a business data id back to its case.
 * Every method runs its work inside its own persistence transaction.
 */
package ch.veltavan.ivy.workflow.restricted.businesscase;

import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.BusinessCaseDataData;
import ch.veltavan.ivy.workflow.internal.db.DbBusinessCaseDataData;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@SuppressWarnings("restriction")
@Singleton
public class BusinessCaseDataService
{
  private final IClassPersistencyService<BusinessCaseDataData> persistence;
  private final WorkflowManager workflowManager;

  @Inject
  public BusinessCaseDataService(WorkflowManager workflowManager)
  {
    this.workflowManager = workflowManager;
    // The class persistence service is fetched once here; the singleton reuses it for every call.
    this.persistence = workflowManager.getPersistencyService()
            .getClassPersistencyService(BusinessCaseDataData.class);
  }

  public String find(IBusinessCase businessCase, Class<?> type)
  {
    // Returns null when no row exists for this case and type.
    return persistence.tx().executeAndGet(tx ->
    {
      IPersistentObjectHandle<BusinessCaseDataData> handle = persistence.read(tx,
              new FieldValuePair(DbBusinessCaseDataData.COLUMN_BUSINESS_CASE_ID, businessCase.getId()),
              new FieldValuePair(DbBusinessCaseDataData.COLUMN_OBJECT_TYPE, type.getName()));
      if (handle == null)
      {
        return null;
      }
      return handle.getObject(tx).getBusinessDataId();
    });
  }

  public void create(IBusinessCase businessCase, String businessDataId, Class<?> type)
  {
    // The result of create is discarded; the method only needs the insert to run inside the
    // transaction.
    persistence.tx().executeAndGet(
            tx -> persistence.create(tx, new BusinessCaseDataData(businessDataId, type.getName(), businessCase.getId())));
  }

  public void delete(String businessDataId)
  {
    // Only the business data id is filled in; type is null and case id is 0L. findBusinessCase
    // reads rows by that same id.
    persistence.tx().execute(tx -> persistence.delete(tx, new BusinessCaseDataData(businessDataId, null, 0L)));
  }

  public IBusinessCase findBusinessCase(String id)
  {
    return persistence.tx().executeAndGet(tx ->
    {
      // Reads by business data id alone; a missing row yields null instead of a case.
      IPersistentObjectHandle<BusinessCaseDataData> handle = persistence.read(tx, id);
      if (handle == null)
      {
        return null;
      }
      // The case is resolved through the workflow manager from the stored case id.
      return workflowManager.findCase(handle.getObject(tx).getBusinessCaseId());
    });
  }
}
