/*
 * Starts a headless engine, writes a note through the workflow manager's note persistency service
 * and reads it back by its key in a second transaction of the system database. The key comes from
 * getNextKey inside the first transaction and is returned from it, so the read looks up the very
 * row just created. With user name jane, the note text and the current date, the read must return
 * the same user and text.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.NoteData;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The workflow manager of a started engine writes and reads notes of the note table (IWA_Note) that the
 * note builder uses.
 */
class WorkflowNoteTableTest
{
  @Test
  void writesAndReadsANote() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      ISystemDatabasePersistencyService db = ISystemDatabasePersistencyService.instance();
      IClassPersistencyService<NoteData> notes = ((WorkflowManager) IWorkflowManager.instance()).getNotePersistencyService();
      long id = db.execute(tx -> {
        Long key = notes.getNextKey(tx);
        notes.create(tx, new NoteData(key, "#jane", "jane", new Date(), "call back tomorrow"));
        return key;
      });

      // The read runs in its own execute call, only after the write's call has returned, and
      // getObject turns the read result into NoteData within that same transaction.
      NoteData read = db.execute(tx -> notes.read(tx, id).getObject(tx));
      assertEquals("jane", read.getUserName());
      assertEquals("call back tomorrow", read.getNote());
    }
    finally
    {
      launcher.stop();
    }
  }
}
