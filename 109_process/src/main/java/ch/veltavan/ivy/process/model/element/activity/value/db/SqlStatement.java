/*
 * Immutable description of a SQL statement: a kind, a table, field mappings for write or update,
 * selected columns, order-by entries, a condition text and a free AnyQuery. The static factories
 * fill only the parts each kind uses and leave the rest empty. Each setter copies every other
 * field into a new instance through the same constructor, so its null checks run again. Changing
 * the kind keeps all other parts, so setKind(ANY) on a read still holds its table and '*'
 * selection.
 */
package ch.veltavan.ivy.process.model.element.activity.value.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.List;
import java.util.Objects;

/**
 * Value object representing a SQL statement.
 */
public class SqlStatement
{
  /**
   * Single wildcard column list; isSelectAll compares against it by content, not by identity.
   */
  public static final List<String> SELECT_ALL = List.of("*");
  /**
   * Read of a blank table that selects all columns, used as the statement of DbQuery.EMPTY.
   */
  public static final SqlStatement READ = read("");

  /** use the WRITE query kind */
  public static SqlStatement write(String table, Mappings fields)
  {
    // Selection, order-by and condition stay empty; only the table and the field mappings are set.
    return new SqlStatement(table,
            fields,
            List.of(),
            List.of(),
            "",
            QueryKind.WRITE,
            AnyQuery.EMPTY);
  }

  /** use the UPDATE query kind */
  public static SqlStatement update(String table, Mappings fields)
  {
    return new SqlStatement(table,
            fields,
            List.of(),
            List.of(),
            "",
            QueryKind.UPDATE,
            AnyQuery.EMPTY);
  }

  /** use the READ query kind */
  public static SqlStatement read(String table)
  {
    // Starts from SELECT_ALL, so a new read selects every column until setSelect narrows it.
    return new SqlStatement(table, Mappings.EMPTY, SELECT_ALL, List.of(), "", QueryKind.READ, AnyQuery.EMPTY);
  }

  /** use the DELETE query kind */
  public static SqlStatement delete(String table, String condition)
  {
    // The condition is taken as given; the constructor only refuses null, so an empty condition is
    // accepted.
    return new SqlStatement(table,
            Mappings.EMPTY,
            List.of(),
            List.of(),
            condition,
            QueryKind.DELETE,
            AnyQuery.EMPTY);
  }

  /** Free SQL statement. */
  public static SqlStatement any(AnyQuery any)
  {
    // The table and all other parts stay empty, so only the AnyQuery carries the statement.
    return new SqlStatement("", Mappings.EMPTY, List.of(), List.of(), "", QueryKind.ANY, any);
  }

  private final QueryKind kind;
  private final String table;
  private final String condition;
  private final AnyQuery any;
  private final Mappings fields;
  /** selected columns */
  private final List<String> select;
  /** order by for the select expression */
  private final List<OrderBy> orderBy;

  public SqlStatement(
          String table,
          Mappings fields,
          List<String> select,
          List<OrderBy> orderBy,
          String condition,
          QueryKind kind,
          AnyQuery any)
  {
    API.checkParameterNotNull(fields, "fields");
    API.checkParameterNotNull(select, "select");
    API.checkParameterNotNull(orderBy, "orderBy");
    API.checkParameterNotNull(condition, "condition");
    API.checkParameterNotNull(any, "any");
    this.kind = kind;
    // A null table becomes an empty string, so getTable and the isBlank check in toString never
    // see null; setTable(null) behaves the same way.
    if (table == null)
    {
      table = "";
    }
    this.table = table;
    this.fields = fields;
    this.select = select;
    this.orderBy = orderBy;
    this.condition = condition;
    this.any = any;
  }

  public QueryKind getKind()
  {
    return kind;
  }

  public SqlStatement setKind(QueryKind kind)
  {
    return new SqlStatement(table, fields, select, orderBy, condition, kind, any);
  }

  public String getTable()
  {
    return table;
  }

  public SqlStatement setTable(String table)
  {
    return new SqlStatement(table, fields, select, orderBy, condition, kind, any);
  }

  public Mappings getFields()
  {
    return fields;
  }

  /** write or update purpose */
  public SqlStatement setFields(Mappings writeFields)
  {
    return new SqlStatement(table, writeFields, select, orderBy, condition, kind, any);
  }

  public List<String> getSelect()
  {
    return select;
  }

  public SqlStatement setSelect(List<String> columns)
  {
    return new SqlStatement(table, fields, columns, orderBy, condition, kind, any);
  }

  /**
   * Select all columns with the '*' wildcard.
   *
   * @return true if select all active
   */
  public boolean isSelectAll()
  {
    // Uses content equality, so any list holding exactly "*" counts, while ["*", "name"] or an
    // empty list does not.
    return Objects.equals(SELECT_ALL, select);
  }

  public List<OrderBy> getOrderBy()
  {
    return orderBy;
  }

  public SqlStatement setOrderBy(List<OrderBy> orderBy)
  {
    return new SqlStatement(table, fields, select, orderBy, condition, kind, any);
  }

  /** condition for update, read or delete */
  public SqlStatement setCondition(String condition)
  {
    return new SqlStatement(table, fields, select, orderBy, condition, kind, any);
  }

  public String getCondition()
  {
    return condition;
  }

  public SqlStatement setAny(AnyQuery any)
  {
    return new SqlStatement(table, fields, select, orderBy, condition, kind, any);
  }

  public AnyQuery getAny()
  {
    return any;
  }

  @Override
  public String toString()
  {
    // Starts with the kind name and appends each part as ":name=value" only when it is non-blank
    // or non-empty, e.g. a table "T" adds ":table=T".
    StringBuilder text = new StringBuilder(String.valueOf(kind));
    if (!table.isBlank())
    {
      text.append(":table=").append(table);
    }
    if (!fields.isEmpty())
    {
      text.append(":fields=").append(fields);
    }
    if (!select.isEmpty())
    {
      text.append(":select=").append(select);
    }
    if (!orderBy.isEmpty())
    {
      text.append(":orderBy=").append(orderBy);
    }
    if (!condition.isBlank())
    {
      text.append(":condition=").append(condition);
    }
    // Identity check, so a distinct AnyQuery that is equal to EMPTY is still printed.
    if (any != AnyQuery.EMPTY)
    {
      text.append(":any=" + any);
    }
    return text.toString();
  }

  @Override
  public int hashCode()
  {
    // Covers all seven fields, the same ones that equals compares.
    return Objects.hash(kind, table, fields, select, orderBy, condition, any);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    SqlStatement other = (SqlStatement) obj;
    if (kind == other.kind
            && Objects.equals(table, other.table)
            && Objects.equals(fields, other.fields)
            && Objects.equals(select, other.select)
            && Objects.equals(orderBy, other.orderBy)
            && Objects.equals(condition, other.condition)
            && Objects.equals(any, other.any))
    {
      return true;
    }
    return false;
  }
}
