package ch.veltavan.ivy.persistence.db.hsqldb;

/**
 * Trigger for deleting orphaned notes after an entry in the cross reference table between notes and tasks or
 * cases has been deleted.
 */
public class HsqlNoteDeleteTrigger extends HsqlTrigger
{
  /**
   * creates a trigger for deleting orphaned notes after an entry in the cross reference table between notes
   * and tasks or cases has been deleted
   */
  public HsqlNoteDeleteTrigger()
  {
    // A note is kept while a task or a case still references it. Only notes referenced by neither
    // are deleted.
    super(new String[] {
        "DELETE FROM IWA_Note " +
        "WHERE NoteId NOT IN " +
        "(SELECT NoteId FROM IWA_TaskNote) " +
        "AND NoteId NOT IN " +
        "(SELECT NoteId FROM IWA_CaseNote)"
        });
  }
}
