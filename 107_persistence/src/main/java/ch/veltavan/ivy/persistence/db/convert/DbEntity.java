/*
 * Holds one database row as a column-name-to-value map and builds lists of them from an SQL query.
 * readEntities walks the result set and hands each row to a caller mapper through a
 * DbEntityBuilder, which reads the chosen columns and records the last SQLException instead of
 * throwing it. join then copies matching rows of a second list into each entity under an alias
 * prefix, so rows of two tables can be combined in memory.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class DbEntity
{

  private final Map<String, Object> columns;

  private DbEntity(Map<String, Object> columns)
  {
    this.columns = columns;
  }

  public long getLong(String column)
  {
    // The cast unboxes a Long, so it works only for columns stored by readLong; an absent column
    // fails with NullPointerException.
    return (long) columns.get(column);
  }

  public String getString(String column)
  {
    return (String) columns.get(column);
  }
  
  public boolean isNull(String column)
  {
    // True both for a column never read and for an SQL NULL read by readString; readLong stores 0
    // for SQL NULL, so such a column is not null here.
    if (columns.get(column) == null)
    {
      return true;
    }
    return false;
  }

  public static List<DbEntity> readEntities(DatabaseMigrationContext context, String sql, Function<DbEntityBuilder, DbEntity> mapper) throws JobException
  {
    context.log().info(sql);
    try
    {
      try (Statement stmt = context.createStatement())
      {
        try (ResultSet result = stmt.executeQuery(sql))
        {
          List<DbEntity> entities = new ArrayList<>(256);
          while (result.next())
          {
            var builder = new DbEntityBuilder(result);
            var entity = mapper.apply(builder);
            // The mapper is expected to return builder.toEntity(), which is null only after a
            // recorded read failure; that SQLException is rethrown here and wrapped below.
            if (entity == null)
            {
              throw builder.error;
            }
            entities.add(entity);
          }
          context.log().info("Found " + entities.size() + " records");
          return entities;
        }
      }
    }
    catch (SQLException ex)
    {
      throw new JobException(ex);
    }
  }

  public static List<DbEntity> join(List<DbEntity> entities, List<DbEntity> foreignEntities,
          String entityColumn, String foreignColumn, String foreignTableAlias)
  {
    entities.stream()
      .forEach(e -> e.join(foreignEntities, entityColumn, foreignColumn, foreignTableAlias));
    return entities;
  }

  private void join(List<DbEntity> foreignEntities, String entityColumn,
          String foreignColumn, String foreignTableAlias)
  {
    Object id = columns.get(entityColumn);
    // Each matching foreign row adds all its columns as alias.column, e.g. alias t and a match
    // {Id=5, Name=x} add t.Id=5 and t.Name=x; with several matches the last one wins, and a null
    // id matches foreign rows whose column is null.
    foreignEntities.stream()
      .filter(po -> Objects.equals(id, po.columns.get(foreignColumn)))
      .flatMap(po -> po.columns.entrySet().stream())
      .forEach(c -> columns.put(foreignTableAlias+"."+c.getKey(), c.getValue()));
  }

  @Override
  public String toString()
  {
    return columns.toString();
  }

  public static final class DbEntityBuilder
  {
    private final ResultSet result;
    private final Map<String, Object> columns = new HashMap<>();
    private SQLException error;

    private DbEntityBuilder(ResultSet result)
    {
      this.result = result;
    }

    public void readLong(String column)
    {
      try
      {
        columns.put(column, result.getLong(column));
      }
      catch (SQLException ex)
      {
        this.error = ex;
      }
    }

    public void readString(String column)
    {
      try
      {
        columns.put(column, result.getString(column));
      }
      catch (SQLException ex)
      {
        this.error = ex;
      }
    }

    public DbEntity toEntity()
    {
      if (error != null)
      {
        return null;
      }
      // The builder's own map is handed over, so the entity shares it.
      return new DbEntity(columns);
    }
  }

}
