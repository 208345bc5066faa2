/*
 * Maps a business case to the id of business data stored for it, one record per case and Java
 * type. Each method runs its persistence work in a transaction of its own. `create` stores the
 * link and `find` reads it back by case id and type. `findBusinessCase` goes the other way, from a
 * record id to its case. `delete` removes a record.
 */
package ch.veltavan.ivy.workflow.restricted.businesscase;

import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.BusinessCaseDataData;
import ch.veltavan.ivy.workflow.internal.db.DbBusinessCaseDataData;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class BusinessCaseDataService
{
  private final IClassPersistencyService<BusinessCaseDataData> persistence;
  private final WorkflowManager workflowManager;

  @Inject
  public BusinessCaseDataService(WorkflowManager workflowManager)
  {
    this.workflowManager = workflowManager;
    // Everything else works through this persistence service for `BusinessCaseDataData` records,
    // resolved once from the workflow manager.
    this.persistence = workflowManager.getPersistencyService()
            .getClassPersistencyService(BusinessCaseDataData.class);
  }

  public String find(IBusinessCase businessCase, Class<?> type)
  {
    return persistence.tx()
            .executeAndGet(tx ->
            {
              // A record must match both the case id and `Class.getName()`, so `String.class` is
              // matched as "java.lang.String".
              var handle  = persistence.read(tx,
              new FieldValuePair[]
              {
                new FieldValuePair(DbBusinessCaseDataData.COLUMN_BUSINESS_CASE_ID, businessCase.getId()),
                new FieldValuePair(DbBusinessCaseDataData.COLUMN_OBJECT_TYPE, type.getName())
              });
              // With no record for that case and type, the caller gets null instead of an
              // exception.
              if (handle == null)
              {
                return null;
              }
              return handle.getObject(tx).getBusinessDataId();
            });
  }

  public void create(IBusinessCase businessCase, String businessDataId, Class<?> type)
  {
    persistence.tx()
            .executeAndGet(tx ->
                    persistence.create(tx,
                            new BusinessCaseDataData(businessDataId, type.getName(), businessCase.getId())));
  }

  public void delete(String businessDataId)
  {
    // The entity passed to delete carries only the business data id; its type is null and its case
    // id is 0.
    persistence.tx()
            .execute(tx -> persistence.delete(tx, new BusinessCaseDataData(businessDataId, null, 0L)));
  }

  public IBusinessCase findBusinessCase(String id)
  {
     return persistence.tx()
             .executeAndGet(tx ->
             {
               // The id string is used as the record key.
               var handle = persistence.read(tx, id);
               if(handle == null)
               {
                 return null;
               }
               // The case is resolved through the workflow manager from the stored business case
               // id.
               return workflowManager.findCase(handle.getObject(tx).getBusinessCaseId());
             });
  }
}
