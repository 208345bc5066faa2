package ch.veltavan.db.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;

import org.junit.jupiter.api.Test;

/**
 * A reserved word quoted as a column name keeps the case that the database gave the unquoted name in the creation
 * script (HSQLDB: upper case, PostgreSQL: lower case), as the task index's custom-field query needs.
 */
class SqlQuoterFactoryTest
{
  @Test
  void quotesReservedWordsInTheCaseOfTheDatabase()
  {
    assertEquals("\"VALUE\"", quote(SqlQuoterFactory.getQuoter(WellKnownDatabaseProduct.HSQLDB), "Value"));
    assertEquals("\"value\"", quote(SqlQuoterFactory.getQuoter(WellKnownDatabaseProduct.POSTGRE_SQL), "Value"));
    assertEquals("[Value]", quote(SqlQuoterFactory.getQuoter(WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER), "Value"));
    assertEquals("Name", quote(SqlQuoterFactory.getQuoter(WellKnownDatabaseProduct.HSQLDB), "Name"));
  }

  private static String quote(ISqlQuoter quoter, String identifier)
  {
    var sb = new StringBuilder();
    quoter.quoteIdentifier(identifier, sb);
    return sb.toString();
  }
}
