/*
 * Checks that HsqlStoredProcedure.dropForeignKey, given lower-case table and column names, removes
 * a foreign key from an in-memory HSQLDB table while the default locale is Turkish.
 */
package ch.veltavan.ivy.persistence.db.hsqldb;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.DriverManager;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class HsqlStoredProcedureTest
{
  @Test
  void dropForeignKeyWithTurkishDefaultLocale() throws Exception
  {
    Locale locale = Locale.getDefault();
    try (var conn = DriverManager.getConnection("jdbc:hsqldb:mem:hsqlStoredProcedureTest", "SA", ""))
    {
      try (var stmt = conn.createStatement())
      {
        stmt.execute("CREATE TABLE PARENT (ID INT PRIMARY KEY)");
        stmt.execute("CREATE TABLE CHILD (ID INT PRIMARY KEY, PARENTID INT, CONSTRAINT FK_CHILD FOREIGN KEY (PARENTID) REFERENCES PARENT (ID))");
      }
      // Set only after the tables exist: under Turkish rules a lower-case i upper-cases to a
      // dotted capital I, so names converted with the default locale would not match CHILD and
      // PARENTID.
      Locale.setDefault(Locale.forLanguageTag("tr-TR"));

      HsqlStoredProcedure.dropForeignKey(conn, "child", "parentid");

      try (var result = conn.getMetaData().getImportedKeys(null, null, "CHILD"))
      {
        // No imported keys left on CHILD means the constraint is gone.
        assertFalse(result.next());
      }
    }
    finally
    {
      Locale.setDefault(locale);
    }
  }
}
