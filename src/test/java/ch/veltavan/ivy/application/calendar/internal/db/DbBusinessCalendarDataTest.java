/*
 * Builds a fresh in-memory HSQLDB system database and runs its creation job. It then stores and
 * reads back a business calendar inside one transaction, through the persistence service for
 * DbBusinessCalendarData. A calendar created with null as its third constructor argument is
 * expected to read back with no parent calendar id.
 */
package ch.veltavan.ivy.application.calendar.internal.db;

import static org.junit.jupiter.api.Assertions.assertNull;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.application.calendar.internal.data.BusinessCalendarData;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.job.LoggerJobExecutor;
import ch.veltavan.log.Logger;

import java.util.Map;

import org.apache.log4j.Level;
import org.junit.jupiter.api.Test;

class DbBusinessCalendarDataTest
{
  @Test
  void readsACalendarWithoutParent() throws Exception
  {
    var memory = SystemDatabaseConfig.createInMemoryDbConnectionConfig();
    // Adding the current time to the URL gives each run its own in-memory database. The driver,
    // user and password come from the default in-memory configuration.
    var config = new DatabaseConnectionConfiguration("jdbc:hsqldb:mem:calendar" + System.currentTimeMillis(),
            memory.getDriverName(), memory.getUserName(), memory.getPassword());
    // The creation job must finish before the persistency service is created and opened on the
    // same database.
    new LoggerJobExecutor(Logger.getLogger(DbBusinessCalendarDataTest.class), Level.DEBUG)
            .execute(DatabasePersistencyServiceFactory.createDatabaseCreator(config).createDatabaseCreationJob(Map.of()));
    DatabasePersistencyService db = DatabasePersistencyServiceFactory.createDatabasePersistencyService(config);
    db.open(false, false);
    try
    {
      var service = db.createClassPersistencyServiceImplementation(DbBusinessCalendarData.class);
      service.start();
      db.tx().execute(tx -> {
        service.create(tx, new BusinessCalendarData(5L, 3L, null, "root", "<calendar/>"));
        assertNull(service.read(tx, 5L, false).getParentCalendarId());
      });
    }
    finally
    {
      // Closing in finally releases the database even when the assertion or the transaction fails.
      db.close();
    }
  }
}
