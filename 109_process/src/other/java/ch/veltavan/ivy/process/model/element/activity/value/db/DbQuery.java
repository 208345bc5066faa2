/*
 * Immutable database query made of a database name, a SqlStatement, and two IvyScript expressions
 * for the start index and lot size of the result. The constructor requires all four parts, and
 * each setter returns a copy with one part replaced. The equals, hashCode and toString methods all
 * use the same four fields. Start index and lot size are kept as script expressions, not as
 * numbers.
 */
package ch.veltavan.ivy.process.model.element.activity.value.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * Database query: the data source, the SQL statement and the paging of its
 * result set.
 * </p>
 * <h3>Kinds of Requests</h3> The kind of the statement (READ, WRITE, UPDATE,
 * DELETE or free SQL) is determined by {@link SqlStatement#getKind()}
 */
public class DbQuery
{
  /**
   * No database, a read of a blank table selecting all columns, and empty start index and lot size
   * expressions.
   */
  public static final DbQuery EMPTY = new DbQuery("", SqlStatement.READ, new IvyScriptExpression(""), new IvyScriptExpression(""));

  private final String databaseName;
  private final SqlStatement sql;
  private final IvyScriptExpression startIndex;
  private final IvyScriptExpression lotSize;

  public DbQuery(String databaseName, 
          SqlStatement sql,
          IvyScriptExpression startIndex,
          IvyScriptExpression lotSize)
  {
    // Every part must be non-null, but an empty database name or empty expression is still
    // accepted, as EMPTY shows.
    API.checkParameterNotNull(databaseName, "databaseName");
    API.checkParameterNotNull(sql, "sql");
    API.checkParameterNotNull(startIndex, "startIndex");
    API.checkParameterNotNull(lotSize, "lotSize");
    this.databaseName = databaseName;
    this.sql = sql;
    this.startIndex = startIndex;
    this.lotSize = lotSize;
  }

  public String getDatabaseName()
  {
    return databaseName;
  }

  public DbQuery setDatabaseName(String newDb)
  {
    return new DbQuery(newDb, sql, startIndex, lotSize);
  }

  public SqlStatement getSql()
  {
    return sql;
  }

  public DbQuery setSql(SqlStatement newSql)
  {
    return new DbQuery(databaseName, newSql, startIndex, lotSize);
  }

  public IvyScriptExpression getStartIndex()
  {
    return startIndex;
  }

  public DbQuery setStartIndex(IvyScriptExpression index)
  {
    return new DbQuery(databaseName, sql, index, lotSize);
  }

  public IvyScriptExpression getLotSize()
  {
    return lotSize;
  }

  public DbQuery setLotSize(IvyScriptExpression lotSize)
  {
    return new DbQuery(databaseName, sql, startIndex, lotSize);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    DbQuery other = (DbQuery) obj;
    return new EqualsBuilder()
            .append(databaseName, other.databaseName)
            .append(sql, other.sql)
            .append(startIndex, other.startIndex)
            .append(lotSize, other.lotSize)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(databaseName).append(sql).
            append(startIndex).append(lotSize).toHashCode();
  }

  @Override
  public String toString()
  {
    // Prints, for example, "DbQuery /db=main, /sql=READ:table=T..., /startIndex=...,
    // /lotSize=...", using the statement's own toString for the sql part.
    return DbQuery.class.getSimpleName() +
            " /db=" + databaseName +
            ", /sql=" + sql +
            ", /startIndex=" + startIndex +
            ", /lotSize=" + lotSize;
  }
}
