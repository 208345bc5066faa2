/*
 * Holds a database query as final fields: the database name, the SqlStatement to run, and two
 * IvyScript expressions for the paging start index and lot size. Each set method builds a new
 * DbQuery through the constructor, so the receiver stays unchanged and the constructor's checks
 * run again. equals, hashCode and toString all use the same four fields.
 */
package ch.veltavan.ivy.process.model.element.activity.value.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Holds the data for a query on a database.
 * <p>
 * This value holds the database name, the sql statement to extract
 * the data and also a start index and lot size for paging.
 *
 */
public class DbQuery
{
  /**
   * Starting value: an empty database name, SqlStatement.READ (a read of an empty table name
   * selecting all columns) and empty paging expressions.
   */
  public static final DbQuery EMPTY = new DbQuery("", SqlStatement.READ, new IvyScriptExpression(""), new IvyScriptExpression(""));

  private final String databaseName;
  private final SqlStatement sql;
  private final IvyScriptExpression startIndex;
  private final IvyScriptExpression lotSize;

  public DbQuery(String databaseName, SqlStatement sql, IvyScriptExpression startIndex, IvyScriptExpression lotSize)
  {
    // Each argument goes through API.checkParameterNotNull before any field is assigned, and every
    // setter passes through these same checks.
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
    return this.databaseName;
  }

  public DbQuery setDatabaseName(String newDb)
  {
    return new DbQuery(newDb, this.sql, this.startIndex, this.lotSize);
  }

  public SqlStatement getSql()
  {
    return this.sql;
  }

  public DbQuery setSql(SqlStatement newSql)
  {
    return new DbQuery(this.databaseName, newSql, this.startIndex, this.lotSize);
  }
  
  public IvyScriptExpression getStartIndex()
  {
    return this.startIndex;
  }

  public DbQuery setStartIndex(IvyScriptExpression index)
  {
    return new DbQuery(this.databaseName, this.sql, index, this.lotSize);
  }
  
  public IvyScriptExpression getLotSize()
  {
    return this.lotSize;
  }

  public DbQuery setLotSize(IvyScriptExpression lotSize)
  {
    return new DbQuery(this.databaseName, this.sql, this.startIndex, lotSize);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    if (obj== null)
      return false;
    // Requiring the exact same class means a subclass instance never equals a plain DbQuery, which
    // keeps equals symmetric.
    if (obj.getClass() != getClass())
      return false;
    DbQuery other = (DbQuery) obj;
    return new EqualsBuilder()
                  .append(this.databaseName, other.databaseName)
                  .append(this.sql, other.sql)
                  .append(this.startIndex, other.startIndex)
                  .append(this.lotSize, other.lotSize)
                  .isEquals();    
  }

  @Override
  public int hashCode()
  {
	  // Hashes the same four fields that equals compares, so equal queries give equal hash codes.
	  return new HashCodeBuilder()
                  .append(this.databaseName)
                  .append(this.sql)
                  .append(this.startIndex)
                  .append(this.lotSize)
                  .toHashCode();
  }
  
  @Override
  public String toString()
  {
    // The result looks like 'DbQuery /db=orders, /sql=..., /startIndex=..., /lotSize=...', with
    // each value rendered by its own toString.
    return new StringBuilder(DbQuery.class.getSimpleName())
      .append(" /db=").append(this.databaseName)
      .append(", /sql=").append(this.sql)
      .append(", /startIndex=").append(this.startIndex)
      .append(", /lotSize=").append(this.lotSize)
    .toString();
  }
}
