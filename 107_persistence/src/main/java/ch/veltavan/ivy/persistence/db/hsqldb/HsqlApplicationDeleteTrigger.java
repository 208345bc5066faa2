package ch.veltavan.ivy.persistence.db.hsqldb;

/**
 * Trigger for deleting orphaned security descriptors after an application has been deleted.
 */
public class HsqlApplicationDeleteTrigger extends HsqlTrigger
{
  /**
   * creates a trigger for deleting orphaned security descriptors after an application has been deleted
   */
  public HsqlApplicationDeleteTrigger()
  {
    // Deletes every security descriptor used by no application, except the row with id 0, which is
    // always kept.
    super(new String[] {
        "DELETE FROM IWA_SecurityDescriptor " +
        "WHERE SecurityDescriptorId NOT IN (" +
        "SELECT SecurityDescriptorId FROM IWA_Application" + 
        ") " + 
        "AND SecurityDescriptorId <> 0"
        });
  }
}
