package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.language.event.CreateWorkflowLanguageEvent;
import ch.veltavan.ivy.language.event.DeleteWorkflowLanguageEvent;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.internal.db.DbCaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocalizedData;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.engio.mbassy.listener.Handler;

/**
 * On a created workflow language, copies every task and case localized row of the source language
 * into the new language. On a deleted language, removes that language's rows. It only gets events
 * between start() and stop().
 */
public class WorkflowLanguageListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(WorkflowLanguageListener.class);

  private static final String SELECT_MAX_TASK_ID = "SELECT MAX(" + DbTaskLocalizedData.COLUMN_TASK_ID.getName() +
                                                   ") FROM IWA_TaskLocalized";
  private static final String SELECT_MAX_CASE_ID = "SELECT MAX(" + DbCaseLocalizedData.COLUMN_CASE_ID.getName() +
                                                   ") FROM IWA_CaseLocalized";

  /**
   * Parameters: 1 is the id offset, 2 the new language id, 3 the source language id. Each new row
   * id is the task id plus the offset.
   */
  private static final String INSERT_TASK_LOCALIZED = "INSERT INTO IWA_TaskLocalized" +
                                                      " SELECT " + DbTaskLocalizedData.COLUMN_TASK_ID.getName() + " + ?, " + // newLocalizedId
                                                      DbTaskLocalizedData.COLUMN_TASK_ID.getName() + ", " + // taskId
                                                      "?, " + // newLanguageId
                                                      DbTaskLocalizedData.COLUMN_NAME.getName() + ", " +
                                                      DbTaskLocalizedData.COLUMN_DESCRIPTION.getName() +
                                                      " FROM IWA_TaskLocalized OUTERTABLE" +
                                                      " WHERE " + DbTaskLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?";
  /**
   * Update variant adds parameter 4, the new language id again. It skips tasks that already have a
   * row in the new language, so running the copy again adds no duplicates.
   */
  private static final String INSERT_TASK_LOCALIZED_UPDATE = " AND (NOT EXISTS (" +
                                                              "SELECT * FROM IWA_TaskLocalized INNERTABLE " +
                                                              "WHERE INNERTABLE." + DbTaskLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?" +
                                                              " AND INNERTABLE." + DbTaskLocalizedData.COLUMN_TASK_ID.getName() + " = OUTERTABLE." + DbTaskLocalizedData.COLUMN_TASK_ID.getName() +
                                                              "))";
  private static final String INSERT_CASE_LOCALIZED = "INSERT INTO IWA_CaseLocalized" +
                                                      " SELECT " + DbCaseLocalizedData.COLUMN_CASE_ID.getName() + " + ?, " + // newLocalizedId
                                                      DbCaseLocalizedData.COLUMN_CASE_ID.getName() + ", " + // caseId
                                                      "?, " + // newLanguageId
                                                      DbCaseLocalizedData.COLUMN_NAME.getName() + ", " +
                                                      DbCaseLocalizedData.COLUMN_DESCRIPTION.getName() +
                                                      " FROM IWA_CaseLocalized OUTERTABLE " +
                                                      "WHERE " + DbCaseLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?";
  private static final String INSERT_CASE_LOCALIZED_UPDATE = " AND (NOT EXISTS (" +
                                                             "SELECT * FROM IWA_CaseLocalized INNERTABLE " +
                                                             "WHERE INNERTABLE." + DbCaseLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?" +
                                                             " AND INNERTABLE." + DbCaseLocalizedData.COLUMN_CASE_ID.getName() + " = OUTERTABLE." + DbCaseLocalizedData.COLUMN_CASE_ID.getName() +
                                                             "))";
  private static final String DELETE_TASK_LOCALIZED = "DELETE FROM IWA_TaskLocalized" +
                                                      " WHERE " + DbTaskLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?";
  private static final String DELETE_CASE_LOCALIZED = "DELETE FROM IWA_CaseLocalized" +
                                                      " WHERE " + DbCaseLocalizedData.COLUMN_LANGUAGE_ID.getName() + " = ?";

  @Inject
  ISystemDatabasePersistencyService persistencyService;

  @Handler
  public void create(CreateWorkflowLanguageEvent createEvent)
  {
    // Task and case copies share one transaction, so either both commit or both roll back.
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
    // Example: if the highest task id is 100, the offset is reserved from 101. A row of task 7
    // then gets an id of at least 108.
    var maxId = persistencyService.execute(selectMaxId, this::readMaxId);
    // The cast assumes the injected service is a DatabasePersistencyService.
    var nextLocalizedId = ((DatabasePersistencyService)persistencyService)
            .nextLongIdentifierAndReserve(tableName, maxId + 1L);
    var insertedRows = persistencyService.execute(insertLocalized, stmt -> setLanguageId(stmt, nextLocalizedId, createEvent));
    // Placeholders: {0} row count, {1} source language, {2} table, {3} new language, which appears
    // twice.
    LOGGER.debug("Copied {0} rows from language with id {1} to language with id {3} in table {2} because workflow language with id {3} was created.",
          insertedRows,
          createEvent.copyFromLanguageId(),
          tableName,
          createEvent.languageId());
  }

  private int setLanguageId(PreparedStatement stmt, long nextId, CreateWorkflowLanguageEvent createEvent) throws SQLException
  {
    stmt.setLong(1, nextId);
    stmt.setLong(2, createEvent.languageId());
    stmt.setLong(3, createEvent.copyFromLanguageId());

    // Parameter 4 exists only in the update SQL. Binding it to the plain insert would fail.
    if (createEvent.update())
    {
      stmt.setLong(4, createEvent.languageId());
    }
    return stmt.executeUpdate();
  }

  @Handler
  public void delete(DeleteWorkflowLanguageEvent deleteEvent)
  {
    delete("IWA_TaskLocalized", DELETE_TASK_LOCALIZED, deleteEvent);
    delete("IWA_CaseLocalized", DELETE_CASE_LOCALIZED, deleteEvent);
  }

  private void delete(String tableName, String deleteLocalized, DeleteWorkflowLanguageEvent deleteEvent)
  {
    var deletedRows = persistencyService.execute(deleteLocalized, stmt -> setLanguageId(stmt, deleteEvent));
    LOGGER.debug("Deleted {0} rows from table {1} because workflow language with id {2} was deleted.",
          deletedRows,
          tableName,
          deleteEvent.languageId());
  }

  private int setLanguageId(PreparedStatement stmt, DeleteWorkflowLanguageEvent deleteEvent) throws SQLException
  {
    stmt.setLong(1, deleteEvent.languageId());
    return stmt.executeUpdate();
  }

  /**
   * MAX over an empty table returns one NULL row, which getLong reads as 0. The 1L fallback
   * applies only when no row comes back at all.
   */
  private long readMaxId(PreparedStatement stmt) throws SQLException
  {
    try (var rs = stmt.executeQuery())
    {
      if (rs.next())
      {
        return rs.getLong(1);
      }
    }
    return 1L;
  }

  public void start()
  {
    EventBus.instance().subscribe(this);
  }

  public void stop()
  {
    EventBus.instance().unsubscribe(this);
  }

}
