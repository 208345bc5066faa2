package ch.veltavan.ivy.db.adapter.impl.oracle;

import static org.junit.jupiter.api.Assertions.assertNull;

import ch.veltavan.ivy.db.adapter.impl.DbTypeImpl;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;

import oracle.jdbc.OracleResultSet;

import org.junit.jupiter.api.Test;

/** Reads Oracle specific column values. */
class OracleDatabaseAdapterTest
{
  @Test
  void nullIntervalsAreReadAsNull() throws Exception
  {
    var adapter = new OracleDatabaseAdapter();
    assertNull(adapter.readValue(rowOfNulls(), 1, new DbTypeImpl(-104, "INTERVALDS")));
    assertNull(adapter.readValue(rowOfNulls(), 1, new DbTypeImpl(-103, "INTERVALYM")));
  }

  /** A row whose columns all hold SQL NULL, as the driver reports it for interval columns. */
  private static ResultSet rowOfNulls()
  {
    return (ResultSet)Proxy.newProxyInstance(OracleDatabaseAdapterTest.class.getClassLoader(),
            new Class<?>[] {OracleResultSet.class},
            (proxy, method, args) -> "unwrap".equals(method.getName()) ? proxy : null);
  }
}
