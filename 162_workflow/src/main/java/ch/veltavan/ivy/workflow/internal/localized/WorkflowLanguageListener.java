/*
 * Keeps the per-language task and case text tables in step with workflow languages. On a create
 * event it reads each table's largest task or case id, gets a starting id from the persistency
 * service and copies the source language's name and description rows into the new language with
 * one INSERT ... SELECT. On a delete event it removes the language's rows from both tables. Events
 * arrive only between start and stop.
 */
package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.language.event.CreateWorkflowLanguageEvent;
import ch.veltavan.ivy.language.event.DeleteWorkflowLanguageEvent;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.internal.db.DbCaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocalizedData;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.engio.mbassy.listener.Handler;

public class WorkflowLanguageListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(WorkflowLanguageListener.class);

  /**
   * Both max queries read the largest task or case id, not the localized row id; create uses that
   * value to place the ids of the copied rows.
   */
  private static final String SELECT_MAX_TASK_ID = "SELECT MAX(" + DbTaskLocalizedData.COLUMN_TASK_ID.getName()
          + ") FROM IWA_TaskLocalized";
  private static final String SELECT_MAX_CASE_ID = "SELECT MAX(" + DbCaseLocalizedData.COLUMN_CASE_ID.getName()
          + ") FROM IWA_CaseLocalized";

  /**
   * Each copied row gets id = source task id + offset (first parameter), keeps its task id, takes
   * the new language id (second parameter) and copies name and description from rows of the source
   * language (third parameter).
   */
  private static final String INSERT_TASK_LOCALIZED = "INSERT INTO IWA_TaskLocalized SELECT "
          + DbTaskLocalizedData.COLUMN_TASK_ID.getName() + " + ?, "
          + DbTaskLocalizedData.COLUMN_TASK_ID.getName() + ", ?, "
          + DbTaskLocalizedData.COLUMN_NAME.getName() + ", "
          + DbTaskLocalizedData.COLUMN_DESCRIPTION.getName() + " FROM IWA_TaskLocalized OUTERTABLE WHERE "
          + DbTaskLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?";
  /**
   * Appended only for update events, this clause skips tasks that already have a row in the target
   * language (fourth parameter), so a rerun does not duplicate them.
   */
  private static final String INSERT_TASK_LOCALIZED_UPDATE = " AND (NOT EXISTS (SELECT * FROM IWA_TaskLocalized INNERTABLE WHERE INNERTABLE."
          + DbTaskLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?"
          + " AND INNERTABLE." + DbTaskLocalizedData.COLUMN_TASK_ID.getName() + " = OUTERTABLE."
          + DbTaskLocalizedData.COLUMN_TASK_ID.getName() + "))";

  private static final String INSERT_CASE_LOCALIZED = "INSERT INTO IWA_CaseLocalized SELECT "
          + DbCaseLocalizedData.COLUMN_CASE_ID.getName() + " + ?, "
          + DbCaseLocalizedData.COLUMN_CASE_ID.getName() + ", ?, "
          + DbCaseLocalizedData.COLUMN_NAME.getName() + ", "
          + DbCaseLocalizedData.COLUMN_DESCRIPTION.getName() + " FROM IWA_CaseLocalized OUTERTABLE WHERE "
          + DbCaseLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?";
  private static final String INSERT_CASE_LOCALIZED_UPDATE = " AND (NOT EXISTS (SELECT * FROM IWA_CaseLocalized INNERTABLE WHERE INNERTABLE."
          + DbCaseLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?"
          + " AND INNERTABLE." + DbCaseLocalizedData.COLUMN_CASE_ID.getName() + " = OUTERTABLE."
          + DbCaseLocalizedData.COLUMN_CASE_ID.getName() + "))";

  private static final String DELETE_TASK_LOCALIZED = "DELETE FROM IWA_TaskLocalized WHERE "
          + DbTaskLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?";
  private static final String DELETE_CASE_LOCALIZED = "DELETE FROM IWA_CaseLocalized WHERE "
          + DbCaseLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?";

  @Inject
  ISystemDatabasePersistencyService persistencyService;

  @Handler
  public void create(CreateWorkflowLanguageEvent createEvent)
  {
    // Both tables are handled within one tx().execute call.
    persistencyService.tx().execute(tx -> {
      var insertTask = INSERT_TASK_LOCALIZED;
      if (createEvent.update())
      {
        insertTask += INSERT_TASK_LOCALIZED_UPDATE;
      }

      var insertCase = INSERT_CASE_LOCALIZED;
      if (createEvent.update())
      {
        insertCase += INSERT_CASE_LOCALIZED_UPDATE;
      }

      create("IWA_TaskLocalized", SELECT_MAX_TASK_ID, insertTask, createEvent);
      create("IWA_CaseLocalized", SELECT_MAX_CASE_ID, insertCase, createEvent);
    });
  }

  private void create(String tableName, String selectMaxId, String insertLocalized, CreateWorkflowLanguageEvent createEvent)
  {
    var ivyMaxId = persistencyService.execute(selectMaxId, this::readMaxId);
    // Example: with a max task id of 40 the call gets 41; if it returns 1000, copied rows get ids
    // 1000 + task id, so at most 1040.
    long nextLocalizedId = ((DatabasePersistencyService) persistencyService).nextLongIdentifierAndReserve(tableName, ivyMaxId + 1);

    int affectedRows = persistencyService.execute(insertLocalized, stmt -> setLanguageId(stmt, nextLocalizedId, createEvent));

    // Placeholder {3} appears twice, and both times it prints the new language id.
    LOGGER.debug("Copied {0} rows from language with id {1} to language with id {3} in table {2} because workflow language with id {3} was created.",
            affectedRows, createEvent.copyFromLanguageId(), tableName, createEvent.languageId());
  }

  private int setLanguageId(PreparedStatement stmt, long nextId, CreateWorkflowLanguageEvent createEvent) throws SQLException
  {
    // The shared counter keeps the parameters in the order the SQL expects: offset, new language,
    // source language, then the NOT EXISTS language only when the update clause was appended.
    int i = 0;
    stmt.setLong(++i, nextId);
    stmt.setLong(++i, createEvent.languageId());
    stmt.setLong(++i, createEvent.copyFromLanguageId());

    if (createEvent.update())
    {
      stmt.setLong(++i, createEvent.languageId());
    }

    return stmt.executeUpdate();
  }

  @Handler
  public void delete(DeleteWorkflowLanguageEvent deleteEvent)
  {
    // Each table is cleared by its own statement, task rows first.
    delete("IWA_TaskLocalized", DELETE_TASK_LOCALIZED, deleteEvent);
    delete("IWA_CaseLocalized", DELETE_CASE_LOCALIZED, deleteEvent);
  }

  private void delete(String tableName, String deleteLocalized, DeleteWorkflowLanguageEvent deleteEvent)
  {
    int affectedRows = persistencyService.execute(deleteLocalized, stmt -> setLanguageId(stmt, deleteEvent));

    LOGGER.debug("Deleted {0} rows from table {1} because workflow language with id {2} was deleted.",
            affectedRows, tableName, deleteEvent.languageId());
  }

  private int setLanguageId(PreparedStatement stmt, DeleteWorkflowLanguageEvent deleteEvent) throws SQLException
  {
    stmt.setLong(1, deleteEvent.languageId());

    return stmt.executeUpdate();
  }

  private long readMaxId(PreparedStatement stmt) throws SQLException
  {
    // MAX over an empty table yields one row with NULL, which getLong reads as 0, so create then
    // passes 1; the else branch covers only a result with no rows.
    try (ResultSet rs = stmt.executeQuery())
    {
      if (rs.next())
      {
        return rs.getLong(1);
      }
      else
      {
        return 1L;
      }
    }
  }

  /**
   * Subscribes this listener to the event bus.
   */
  public void start()
  {
    // After subscribing, the bus calls the @Handler methods for matching events, so
    // persistencyService must already be injected.
    IEventBus.getInstance().subscribe(this);
  }

  public void stop()
  {
    IEventBus.getInstance().unsubscribe(this);
  }

}
