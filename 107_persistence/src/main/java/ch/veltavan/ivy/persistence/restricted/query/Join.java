/*
 * Holds one immutable join clause: a mode, the joined table name, a boolean join condition and an
 * optional alias. The full constructor is the single point that checks the three required parts
 * for null, and every other constructor and the Builder route through it. The column-based
 * constructors derive the table name and an equality condition from two columns. isTable matches a
 * given name against either the table name or the alias, ignoring case. Equality and hash code
 * cover all four fields, so two joins that differ only in alias are different.
 */
package ch.veltavan.ivy.persistence.restricted.query;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.RelationalOperator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("squid:S1444")
public class Join
{
  /**
   * The mode's SQL keyword is built from the constant name by replacing underscores with spaces,
   * e.g. LEFT_JOIN gives "LEFT JOIN".
   */
  public static enum JOIN_MODE {INNER_JOIN, LEFT_JOIN;

  public String toSql()
  {
    return Strings.CS.replace(name(), "_", " ");
  }

  @Override
  public String toString()
  {
    return toSql();
  }}
  
  /**
   * Never null after construction; joinTableAlias is the only field that may stay null.
   */
  private final JOIN_MODE mode;
  private final String joinTableName;
  private final BooleanExpression joinCondition;
  private final String joinTableAlias;
  
  public Join(JOIN_MODE mode, String joinTableName, BooleanExpression joinCondition)
  {
    this(mode, joinTableName, joinCondition, null);
  }
  
  /**
   * Used both directly and by Jackson for deserialisation; the JSON property names must match the
   * four field names.
   */
  @JsonCreator
  public Join(@JsonProperty("mode") JOIN_MODE mode, @JsonProperty("joinTableName") String joinTableName,
          @JsonProperty("joinCondition") BooleanExpression joinCondition,
          @JsonProperty("joinTableAlias") String joinTableAlias)
  {
    // The alias is deliberately not checked, because a join without an alias is valid.
    API.checkNotNull(mode, "mode");
    API.checkNotNull(joinTableName, "joinTableName");
    API.checkNotNull(joinCondition, "joinCondition");
    this.mode = mode;
    this.joinTableName = joinTableName;
    this.joinCondition = joinCondition;
    this.joinTableAlias = joinTableAlias;
  }
  
  public Join(JOIN_MODE mode, ColumnName originalColumn, ColumnName joinColumn)
  {
    this(mode, originalColumn, joinColumn, null);
  }
  
  /**
   * The joined table is taken from joinColumn, so the column order matters: for orders.customer_id
   * and customer.id the join targets table "customer" with condition orders.customer_id =
   * customer.id.
   */
  public Join(JOIN_MODE mode, ColumnName originalColumn, ColumnName joinColumn, String joinTableAlias)
  {
    this(mode, joinColumn.getTableName(), new BinaryRelation(originalColumn, RelationalOperator.EQUAL, joinColumn), joinTableAlias);
  }
  
  public JOIN_MODE getMode()
  {
    return mode;
  }
  
  public String getJoinTableName()
  {
    return joinTableName;
  }
  
  public BooleanExpression getJoinCondition()
  {
    return joinCondition;
  }
  
  public String getJoinTableAlias()
  {
    return joinTableAlias;
  }

  /**
   * True when tableName equals the join table name or the alias, ignoring case; null never
   * matches.
   */
  public boolean isTable(String tableName)
  {
    if (!isJoinTableName(tableName) && !isJoinTableAlias(tableName)) 
    {
      return false;
    }
    return true;
  }
  
  private boolean isJoinTableName(String tableName)
  {
    // The joinTableName side needs no null check, because the constructor ensures it is set.
    if (tableName != null && 
            joinTableName.equalsIgnoreCase(tableName))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Both values are checked, because the alias may be absent and the caller's name may be null.
   */
  private boolean isJoinTableAlias(String tableName)
  {
    if (tableName != null && 
        joinTableAlias != null &&
          joinTableAlias.equalsIgnoreCase(tableName))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(this.mode);
    builder.append(" ");
    builder.append(this.joinTableName);
    // A blank alias is left out, so "LEFT JOIN customer ON ..." and "LEFT JOIN customer c ON ..."
    // are both produced, with the condition rendered by its own toString.
    if (StringUtils.isNotBlank(this.joinTableAlias))
    {
      builder.append(" ");
      builder.append(this.joinTableAlias);
    }
    builder.append(" ON ");
    builder.append(this.joinCondition);
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj) {
      if (this == obj)
          return true;
      if (obj == null)
          return false;
      // Exact class comparison, so an instance of a subclass is never equal to a plain Join.
      if (getClass() != obj.getClass())
          return false;
      Join other = (Join) obj;
      return new EqualsBuilder()
              .append(this.mode, other.mode)
              .append(this.joinTableName, other.joinTableName)
              .append(this.joinCondition, other.joinCondition)
              .append(this.joinTableAlias, other.joinTableAlias)
              .isEquals();
  }

  @Override
  public int hashCode() {
      // Uses the same four fields as equals, which keeps hash codes consistent with equality.
      return new HashCodeBuilder(3, 19).
              append(this.mode).
              append(this.joinTableName).
              append(this.joinCondition).
              append(this.joinTableAlias).
              toHashCode();
  }
  
  /**
   * Returns a Builder with the mode preset; the caller still has to set the table name and
   * condition before toJoin.
   */
  public static Builder innerJoin()
  {
    return new Builder().mode(JOIN_MODE.INNER_JOIN);
  }
  
  public static Builder leftJoin()
  {
    return new Builder().mode(JOIN_MODE.LEFT_JOIN);
  }
  
  /**
   * Collects values without any checks; validation happens only in toJoin through the constructor.
   */
  public static class Builder
  {
    private JOIN_MODE mode;
    private String joinTableName;
    private BooleanExpression joinCondition;
    private String joinTableAlias;
    
    /**
     * Private, so the mode can be chosen only through innerJoin() or leftJoin().
     */
    private Builder mode(JOIN_MODE mode)
    {
      this.mode = mode;
      return this;
    }
    
    public Builder joinTableName(String joinTableName)
    {
      this.joinTableName = joinTableName;
      return this;
    }
    
    public Builder joinCondition(BooleanExpression joinCondition)
    {
      this.joinCondition = joinCondition;
      return this;
    }
    
    public Builder joinTableAlias(String joinTableAlias)
    {
      this.joinTableAlias = joinTableAlias;
      return this;
    }
    
    /**
     * The constructor's null checks apply here, so a missing table name or condition is reported
     * only at this call.
     */
    public Join toJoin()
    {
      return new Join(mode, joinTableName, joinCondition, joinTableAlias);
    }
  }
}
