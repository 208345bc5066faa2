package ch.veltavan.ivy.persistence.db.hsqldb;

/**
 * Trigger for deleting orphaned additional properties that are no longer referenced by tasks or cases.
 */
public class HsqlAdditionalPropertyDeleteTrigger extends HsqlTrigger
{
  /**
   * creates a trigger for deleting orphaned additional properties that are no longer referenced by tasks or cases
   */
  public HsqlAdditionalPropertyDeleteTrigger()
  {
    // A property is removed only when neither a task nor a case cross reference still points to
    // it. A property shared by both survives when one side is deleted.
    super(new String[] {
        "DELETE FROM IWA_AdditionalProperty " +
        "WHERE AdditionalPropertyId NOT IN (" +
        "SELECT AdditionalPropertyId FROM IWA_TaskAdditionalProperty" +
        ") " +
        "AND AdditionalPropertyId NOT IN (" +
        "SELECT AdditionalPropertyId FROM IWA_CaseAdditionalProperty" +
        ")"
        });
  }
}
