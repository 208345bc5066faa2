/*
 * Builds a fresh system database twice, first an in-memory HSQLDB and then a PostgreSQL database,
 * and for each concrete table class found in the build output inserts one generated row and reads
 * it back by its key. Rows are built through the widest public constructor, with values derived
 * from the table's position in the sorted list. Both the written row and the read row then go
 * through the table's own insert binding into a recording PreparedStatement. The two recorded maps
 * of parameter index to normalized text must be equal, so a column that is lost or altered in
 * storage fails the test.
 */
package ch.veltavan.ivy.persistence.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.internal.db.DbEncoder;
import ch.veltavan.job.LoggerJobExecutor;
import ch.veltavan.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.junit.jupiter.api.Test;

/**
 * Every table class of the system database writes a row into a database freshly created from the creation script
 * (an in-memory HSQLDB and the PostgreSQL of this machine, user dbstep, see .ci/run) and reads the same values back.
 */
class SystemDatabaseTablesTest
{
  /** Table classes of older database versions: their tables (or, for IWA_Language, their columns) are gone. */
  private static final Set<String> OLDER = Set.of(
          "ch.veltavan.ivy.application.internal.db.DbLanguageData",
          "ch.veltavan.ivy.application.internal.db.DbRestServiceClientData",
          "ch.veltavan.ivy.application.internal.db.DbRestServiceClientFeatureData",
          "ch.veltavan.ivy.application.internal.db.DbRestServiceClientPropertyData",
          "ch.veltavan.ivy.application.internal.db.DbWebServiceData");

  @Test
  void writesAndReadsARowOfEveryTableClass() throws Exception
  {
    // The time suffix gives each run its own database name, used both for the HSQLDB memory
    // database and for the PostgreSQL database dropped at the end.
    String name = "systables" + System.currentTimeMillis();
    var memory = SystemDatabaseConfig.createInMemoryDbConnectionConfig();
    // Only the URL of the default in-memory configuration is replaced, so driver, user and
    // password stay as they are; HSQLDB gets no creation parameters.
    writeAndReadEveryTable(new DatabaseConnectionConfiguration("jdbc:hsqldb:mem:" + name, memory.getDriverName(),
            memory.getUserName(), memory.getPassword()), Map.of());

    var postgres = new DatabaseConnectionConfiguration("jdbc:postgresql://localhost:5432/" + name,
            "org.postgresql.Driver", "dbstep", "dbstep");
    try
    {
      // The database name is passed as creation parameter so that the creation job creates the
      // PostgreSQL database of that name.
      writeAndReadEveryTable(postgres, Map.of(DatabaseCreationParameter.DATABASE_NAME, name));
    }
    finally
    {
      // Dropping in finally removes the PostgreSQL database even when a table fails its
      // comparison.
      DatabaseServer.createInstance(postgres).dropDatabase(name);
    }
  }

  private static void writeAndReadEveryTable(DatabaseConnectionConfiguration config,
          Map<DatabaseCreationParameter, String> creationParams) throws Exception
  {
    // The creation job runs to its end, logging at DEBUG, before the persistency service is
    // created and opened on the new schema.
    new LoggerJobExecutor(Logger.getLogger(SystemDatabaseTablesTest.class), Level.DEBUG)
            .execute(DatabasePersistencyServiceFactory.createDatabaseCreator(config).createDatabaseCreationJob(creationParams));
    DatabasePersistencyService db = DatabasePersistencyServiceFactory.createDatabasePersistencyService(config);
    db.open(false, false);
    List<Class<?>> tables = tableClasses();
    // More than 80 classes guards against a scan that finds too few, such as one over the wrong
    // directory; the message lists what was found.
    assertTrue(tables.size() > 80, tables.toString());
    try
    {
      for (Class<?> table : tables)
      {
        // The list is sorted and holds each class once, so the index is the table's position; at
        // 100 per table, the table at index 2 gets offset 200.
        int offset = 100 * tables.indexOf(table);
        @SuppressWarnings({"rawtypes", "unchecked"})
        var service = db.createClassPersistencyServiceImplementation((Class) table);
        service.start();
        IPersistentObject row = newRow(service.getPersistentClass(), offset);
        // Insert, read by the row's key and comparison all run in one transaction.
        db.tx().execute(tx -> {
          service.create(tx, row);
          IPersistentObject read = service.read(tx, row.getKey(), false);
          // Both rows go through the same insert binding, so a field that the database drops or
          // changes shows up as a differing entry; the message names the table and the connection
          // URL.
          assertEquals(written(db, service, tx, row), written(db, service, tx, read), table.getName() + " on " + config.getConnectionUrl());
        });
      }
    }
    finally
    {
      db.close();
    }
  }

  /** The concrete table classes (Db*Data) of the build's classes, but those of older database versions. */
  private static List<Class<?>> tableClasses() throws Exception
  {
    // The scan starts at the location from which DatabaseTableClassPersistencyService was loaded.
    Path root = Path.of(DatabaseTableClassPersistencyService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    List<Class<?>> tables = new ArrayList<>();
    try (var files = Files.walk(root))
    {
      // The pattern must match the whole file name, and \w excludes the dollar sign, so nested
      // classes such as DbXData$1 are not picked.
      for (Path file : files.filter(f -> f.getFileName().toString().matches("Db\\w+Data\\.class")).toList())
      {
        // A relative path such as ch/veltavan/x/DbAData.class becomes the class name
        // ch.veltavan.x.DbAData.
        String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
        Class<?> type = Class.forName(name);
        // Only concrete subclasses of DatabaseTableClassPersistencyService are kept, and the
        // classes in OLDER are left out because their tables are gone.
        if (DatabaseTableClassPersistencyService.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())
                && !OLDER.contains(name))
        {
          tables.add(type);
        }
      }
    }
    // Sorting by name makes the order, and with it each table's offset, the same on every run and
    // on both databases.
    tables.sort(Comparator.comparing(Class::getName));
    return tables;
  }

  /** A row whose every constructor argument holds a value of its type, different from the others. */
  private static IPersistentObject newRow(Class<?> rowClass, int offset) throws Exception
  {
    // The constructor with the most parameters is taken; orElseThrow fails for a class without
    // public constructors.
    Constructor<?> constructor = List.of(rowClass.getConstructors()).stream()
            .max(Comparator.comparingInt(Constructor::getParameterCount)).orElseThrow();
    Class<?>[] types = constructor.getParameterTypes();
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++)
    {
      // Arguments are numbered from offset + 1: the first argument of the table at offset 200 gets
      // 201, the second 202.
      args[i] = value(types[i], offset + i + 1);
    }
    return (IPersistentObject) constructor.newInstance(args);
  }

  /**
   * Maps a parameter type to a value derived from n; a type not listed here gets null.
   */
  private static Object value(Class<?> type, int n)
  {
    if (type == String.class)
    {
      // One letter cycling through a to z: n = 201 gives 201 % 26 = 19, the letter t.
      return Character.toString('a' + n % 26);
    }
    if (type == long.class || type == Long.class)
    {
      return 1000L + n;
    }
    if (type == int.class || type == Integer.class)
    {
      return n;
    }
    if (type == boolean.class || type == Boolean.class)
    {
      return true;
    }
    if (type == Date.class)
    {
      // The step n * 1000 is whole seconds, so the value has no millisecond part; n = 201 adds
      // 201000 ms.
      return new Date(1_700_000_000_000L + n * 1000L);
    }
    if (type == BigDecimal.class || type == Number.class)
    {
      // One digit plus .5: n = 201 gives 201 % 10 = 1, so 1.5.
      return new BigDecimal(n % 10 + ".5");
    }
    if (type == byte[].class)
    {
      // Cast to a byte, n = 201 becomes -55.
      return new byte[] {(byte) n};
    }
    if (type.isEnum())
    {
      return type.getEnumConstants()[type.getEnumConstants().length - 1];
    }
    return null;
  }

  /** The values that the table class binds when it inserts the row, by parameter index; passwords decoded. */
  private static Map<Integer, String> written(DatabasePersistencyService db, Object service, IPersistentTransaction tx,
          IPersistentObject row)
  {
    Map<Integer, String> values = new TreeMap<>();
    // The proxy stands in for the insert statement: each set call records its value by parameter
    // index, and every call returns null.
    var statement = (PreparedStatement) Proxy.newProxyInstance(SystemDatabaseTablesTest.class.getClassLoader(),
            new Class<?>[] {PreparedStatement.class}, (proxy, method, args) -> {
              if (method.getName().startsWith("set"))
              {
                // args[0] is the parameter index and args[1] the value, turned into text that
                // compares equal for equal column content.
                values.put((Integer) args[0], switch (args[1])
                {
                  // A Date, and so also a java.sql.Timestamp, is compared by its milliseconds.
                  case Date date -> String.valueOf(date.getTime());
                  // Scale is ignored: 1.50 read from a numeric column and the written 1.5 both
                  // give 1.5.
                  case BigDecimal number -> number.stripTrailingZeros().toPlainString();
                  // Arrays compare by identity, so their contents are turned into text, such as
                  // [-55].
                  case byte[] bytes -> Arrays.toString(bytes);
                  // Encoded text is decoded first, so plain values are compared and not their
                  // encoded forms.
                  case String text -> DbEncoder.isNotEncoded(text) ? text : db.decode(tx, text);
                  // setNull passes the SQL type as its second argument, which lands here and is
                  // recorded as null whatever the type.
                  default -> method.getName().equals("setNull") ? "null" : String.valueOf(args[1]);
                });
              }
              return null;
            });
    try
    {
      // The method is looked up on the declaring class and setAccessible lets the call reach it
      // whatever its access; it is invoked on the table's service, so that class's own binding
      // runs.
      Method write = DatabaseTableClassPersistencyService.class.getDeclaredMethod("writeDataToInsertStatement",
              IPersistentTransaction.class, IPersistentObject.class, PreparedStatement.class);
      write.setAccessible(true);
      write.invoke(service, tx, row, statement);
    }
    catch (ReflectiveOperationException ex)
    {
      // InvocationTargetException is a ReflectiveOperationException too, so an exception thrown
      // inside the binding also arrives wrapped here.
      throw new IllegalStateException(ex);
    }
    return values;
  }
}
