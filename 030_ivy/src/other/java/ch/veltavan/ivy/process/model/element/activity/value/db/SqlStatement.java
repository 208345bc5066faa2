/*
 * Describes one SQL operation: its QueryKind plus a table, field mappings for writes and updates,
 * selected columns, order-by entries, a condition text and an AnyQuery. The static factories fill
 * only the parts their kind uses and leave the rest empty. Each set method copies every other
 * field into a new instance through the constructor. toString prints only the non-empty parts,
 * while equals and hashCode cover all seven fields.
 */
package ch.veltavan.ivy.process.model.element.activity.value.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.List;
import java.util.Objects;

public class SqlStatement 
{
  /**
   * Single-column '*' list; isSelectAll compares the select list against it by list equality.
   */
  public static final List<String> SELECT_ALL = List.of("*");

  /**
   * Must stay below SELECT_ALL: static fields initialize in text order, and read passes SELECT_ALL
   * to the constructor, which checks select.
   */
  public static final SqlStatement READ = read("");
  
  private final QueryKind kind;
  private final String table;
  private final String condition;
  private final AnyQuery any;
  private final Mappings fields;
  private final List<String> select;
  private final List<OrderBy> orderBy;

  /**
   * Free-form statement: the table, condition and lists are empty, and the AnyQuery carries the
   * content.
   */
  public static SqlStatement any(AnyQuery any)
  {
    return new SqlStatement("", Mappings.EMPTY, List.of(), List.of(), "", QueryKind.ANY, any);
  }

  public static SqlStatement write(String table, Mappings fields)
  {
    return new SqlStatement(table, fields, List.of(), List.of(), "", QueryKind.WRITE, AnyQuery.EMPTY);
  }

  public static SqlStatement update(String table, Mappings fields)
  {
    return new SqlStatement(table, fields, List.of(), List.of(), "", QueryKind.UPDATE, AnyQuery.EMPTY);
  }

  /**
   * The only factory that takes a condition; its fields stay Mappings.EMPTY.
   */
  public static SqlStatement delete(String table, String condition)
  {
    return new SqlStatement(table, Mappings.EMPTY, List.of(), List.of(), condition, QueryKind.DELETE, AnyQuery.EMPTY);
  }

  /**
   * Reads all columns with no ordering and no condition; read("") gives the content of the READ
   * constant.
   */
  public static SqlStatement read(String table)
  {
    return new SqlStatement(table, Mappings.EMPTY, SELECT_ALL, List.of(), "", QueryKind.READ, AnyQuery.EMPTY);
  }

  public SqlStatement(String table, Mappings fields, List<String> select, List<OrderBy> orderBy,
          String condition, QueryKind kind, AnyQuery any)
  {
    API.checkParameterNotNull(fields, "fields");
    API.checkParameterNotNull(select, "select");
    API.checkParameterNotNull(orderBy, "orderBy");
          API.checkParameterNotNull(condition, "condition");
    API.checkParameterNotNull(any, "any");

    this.kind = kind;
    // A null table becomes "", so getTable never returns null and toString can call isBlank on it.
    this.table = table == null ? "" : table;
    this.fields = fields;
    this.select = select;
    this.orderBy= orderBy;
    this.condition = condition;
    this.any = any;
  }

  public QueryKind getKind()
  {
    return this.kind;
  }

  public SqlStatement setKind(QueryKind kind)
  {
    return new SqlStatement(this.table, this.fields, this.select, this.orderBy, this.condition, kind, this.any);
  }

  public String getTable()
  {
    return this.table;
  }

  public SqlStatement setTable(String table)
  {
    return new SqlStatement(table, this.fields, this.select, this.orderBy, this.condition, this.kind, this.any);
  }

  public Mappings getFields()
  {
    return this.fields;
  }

  public SqlStatement setFields(Mappings writeFields)
  {
    return new SqlStatement(this.table, writeFields, this.select, this.orderBy, this.condition, this.kind, this.any);
  }

  public List<String> getSelect()
  {
    return this.select;
  }

  public SqlStatement setSelect(List<String> columns)
  {
    return new SqlStatement(this.table, this.fields, columns, this.orderBy, this.condition, this.kind, this.any);
  }

  /**
   * True for any list equal to ["*"], such as List.of("*") or a mutable list holding only "*".
   * Both ["*", "id"] and an empty list give false.
   */
  public boolean isSelectAll()
  {
    return Objects.equals(SELECT_ALL, this.select);
  }

  public List<OrderBy> getOrderBy()
  {
    return this.orderBy;
  }

  public SqlStatement setOrderBy(List<OrderBy> orderBy)
  {
    return new SqlStatement(this.table, this.fields, this.select, orderBy, this.condition, this.kind, this.any);
  }

  public SqlStatement setCondition(String condition)
  {
    return new SqlStatement(this.table, this.fields, this.select, this.orderBy, condition, this.kind, this.any);
  }

  public String getCondition()
  {
    return this.condition;
  }
  
  public SqlStatement setAny(AnyQuery any)
  {
    return new SqlStatement(this.table, this.fields, this.select, this.orderBy, this.condition, this.kind, any);
  }
  
  public AnyQuery getAny()
  {
    return this.any;
  }

  @Override
  public String toString()
  {
    // Example: read("customer") prints the kind followed by ':table=customer:select=[*]'. The
    // fields, orderBy, condition and any parts are skipped because they are empty.
    var text = new StringBuilder(String.valueOf(this.kind));
    if (!this.table.isBlank())
    {
      text.append(":table=").append(this.table);
    }    
    if (!this.fields.isEmpty())
    {
      text.append(":fields=").append(this.fields);
    }    
    if (!this.select.isEmpty())
    {
      text.append(":select=").append(this.select);
    }    
    if (!this.orderBy.isEmpty())
    {
      text.append(":orderBy=").append(this.orderBy);
    }
    if (!this.condition.isBlank())
    {
      text.append(":condition=").append(this.condition);
    }    
    // Reference check: only the shared AnyQuery.EMPTY instance is left out. Any other AnyQuery,
    // even an equal one, is printed.
    if (this.any != AnyQuery.EMPTY)
    {
      text.append(new StringBuilder(":any=").append(this.any).toString());
    }
    return text.toString();
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(this.kind, this.table, this.fields, this.select, this.orderBy, this.condition, this.any);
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
    // The kind is compared by reference and the rest with Objects.equals. These are the same seven
    // fields that hashCode uses, which keeps the two consistent.
    if (this.kind == other.kind
      && Objects.equals(this.table, other.table)
      && Objects.equals(this.fields, other.fields)
      && Objects.equals(this.select, other.select)
      && Objects.equals(this.orderBy, other.orderBy)
      && Objects.equals(this.condition, other.condition)
      && Objects.equals(this.any, other.any))
    {
      return true;
    }
    return false;
  }

}
