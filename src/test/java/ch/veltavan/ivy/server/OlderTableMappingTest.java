/*
 * Starts a persistency service for the older mapping class on the system database. It creates a
 * row with id 4711, overwrites its fields with write and reads it back through readAll, checking
 * the new values. It then reads the raw Password column with SQL to see that the stored text is
 * not the plain password. Each step runs in its own db.execute transaction.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import ch.veltavan.ivy.application.internal.data.WebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceEnvironmentData;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * A mapping of the older form (table by names and column arrays, rows read by column index,
 * password encoded) writes, updates and reads its rows in the system database of the engine.
 */
class OlderTableMappingTest
{
  @Test
  void writesUpdatesAndReadsARowOfTheSystemDatabase() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      ISystemDatabasePersistencyService db = ISystemDatabasePersistencyService.instance();
      IClassPersistencyService<WebServiceEnvironmentData> service =
              ClassPersistencyServiceImplementationFactory.createAndStart(db, DbWebServiceEnvironmentData.class);
      long id = 4711L;
      db.execute(tx -> service.create(tx, new WebServiceEnvironmentData(id, 3L, 5L, null, "HTTP_BASIC", "jane", "secret", null, "corp")));
      // The same id, so write changes the created row instead of adding one; every other value
      // changes too, including "corp" becoming null.
      db.execute(tx -> service.write(tx, new WebServiceEnvironmentData(id, 3L, 6L, 7L, "HTTP_BASIC", "joe", "other", "host", null)));

      // readAll is called with 3L, the second constructor value that both versions of the row
      // carry; get(0) takes the first row found.
      WebServiceEnvironmentData read = db.execute(tx -> service.readAll(tx, 3L).get(0).getObject(tx));
      assertEquals(6L, read.getWebServiceId());
      assertEquals(7L, read.getEnvironmentId());
      assertEquals("joe", read.getUserName());
      assertEquals("other", read.getPassword());
      assertEquals("host", read.getAuthenticationHost());

      // Plain SQL bypasses the mapping, so the password is seen as it is stored.
      String stored = db.execute("SELECT Password FROM IWA_WebServiceEnvironment WHERE WebServiceEnvironmentId = ?",
              stmt -> {
                stmt.setLong(1, id);
                try (ResultSet result = stmt.executeQuery())
                {
                  // next moves onto the single matching row; getString(1) reads its only column.
                  result.next();
                  return result.getString(1);
                }
              });
      // The stored form only has to differ from the plain text; its exact encoding is not checked.
      assertNotEquals("other", stored);
    }
    finally
    {
      launcher.stop();
    }
  }
}
