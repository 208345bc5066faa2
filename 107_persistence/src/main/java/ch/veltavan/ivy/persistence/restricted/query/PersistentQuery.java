/*
 * Holds an immutable description of a SQL-style SELECT: result columns, joins, a boolean filter,
 * grouping, ordering, an optional inner query to select from, a case scope, and an optional list
 * of queries joined by UNION. Queries are made only through the nested Builder, the Copier or JSON
 * deserialisation, and all three end in the private constructor, which wraps the lists in
 * unmodifiable views. The Builder collects state in mutable collections and can merge in the joins
 * and filter of a security query or of a joined query. The Copier swaps the filter, joins or
 * unions of an existing query. toString renders readable query text, and acceptVisitor walks
 * joins, union members and the filter so that joins can be checked.
 */
package ch.veltavan.ivy.persistence.restricted.query;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.SubQuery;
import ch.veltavan.ivy.persistence.internal.db.PersistentSubQuery;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class PersistentQuery {

  /**
   * Ends every rendered clause and separates union members in toString.
   */
  private static final char LINE_BREAK = '\n';
  /**
   * When non-empty, toString renders only these members joined by UNION and ignores this query's
   * own columns, joins, filter, grouping and ordering.
   */
  private final List<PersistentQuery> unions;
  private final List<ResultColumnDefinition> columns;
  private final List<Join> joins;
  /**
   * Null means no WHERE clause is rendered.
   */
  private final BooleanExpression filter;
  private final List<ColumnName> groupBy;
  private final List<FieldOrder> orderBy;
  private final String caseScope;
  /**
   * Inner query rendered after FROM; null renders as the placeholder "?".
   */
  private final PersistentQuery from;

  /**
   * The filter state lives in the inherited base builder and is read back through toFilter();
   * every other part is held in the fields below.
   */
  public static class Builder extends PersistentFilter.BaseBuilder<Builder> {
    private PersistentQuery from;
    private final List<PersistentQuery> unions = new ArrayList<>();
    /**
     * A LinkedHashSet keeps insertion order and ignores a join equal to one already added, so
     * merging a security or joined query's joins does not repeat existing ones.
     */
    private final Set<Join> joins = new LinkedHashSet<>();
    private final List<ResultColumnDefinition> columns = new ArrayList<>();
    private final List<FieldOrder> orderBy = new ArrayList<>();
    private final List<ColumnName> groupBy = new ArrayList<>();
    private String caseScope;

    private Builder() {}

    /**
     * Copies filter, columns, joins, ordering, grouping and case scope, but not from or unions, so
     * these must be set again if the new query needs them.
     */
    public Builder(PersistentQuery query) {
      super(query.filter);
      this.columns.addAll(query.getResultColumns());
      this.joins.addAll(query.getJoinStatements());
      this.orderBy.addAll(query.getOrderBy());
      this.groupBy.addAll(query.getGroupBy());
      this.caseScope = query.caseScope;
    }

    public PersistentQuery toQuery() {
      // Only the joins are copied into a new list, because they are held in a set; columns,
      // unions, groupBy and orderBy are handed over directly and seen through unmodifiable views,
      // so later builder calls also show up in a query already built.
      return new PersistentQuery(from, unions, columns, new ArrayList<>(joins), toFilter().getFilter(), groupBy, orderBy,
              caseScope);
    }

    /**
     * The security query's filter is ANDed in front of the builder's filter. For example, builder
     * filter B and security filter S give And(S, B), and with no builder filter the result is S
     * alone.
     */
    public PersistentQuery toSecuredQuery(PersistentQuery securityFilter) {
      API.checkParameterNotNull(securityFilter, "securityFilter");
      // The security joins are added to the builder's own set, so they also appear in any query
      // built later from this builder.
      joins.addAll(securityFilter.joins);
      BooleanExpression filter = toFilter().getFilter();
      if (filter != null) {
        filter = new And(securityFilter.filter, filter);
      } else {
        filter = securityFilter.filter;
      }
      return new PersistentQuery(from, unions, columns, new ArrayList<>(joins), filter, groupBy, orderBy, caseScope);
    }

    public Builder from(PersistentQuery from) {
      this.from = from;
      return this;
    }

    public Builder groupBy(ColumnName columnName) {
      return groupBy(columnName, null);
    }

    /**
     * The grouped column is also added as a result column, so a separate addColumn for the same
     * column would list it twice in SELECT.
     */
    public Builder groupBy(ColumnName columnName, String alias) {
      groupBy.add(columnName);
      addColumn(columnName, alias);
      return this;
    }

    /**
     * Drops the most recently added order only. It throws IllegalStateException when no order has
     * been added.
     */
    public Builder removeLastOrderBy() {
      if (orderBy.isEmpty()) {
        throw new IllegalStateException("There is no last order");
      }
      orderBy.remove(orderBy.size() - 1);
      return this;
    }

    public Builder orderByAsc(ColumnName columnName) {
      return orderBy(FieldOrder.column(columnName).ascending().toFieldOrder());
    }

    public Builder orderByDesc(ColumnName columnName) {
      return orderBy(FieldOrder.column(columnName).descending().toFieldOrder());
    }

    public Builder orderBy(FieldOrder order) {
      orderBy.add(order);
      return this;
    }

    public Builder addColumn(ColumnName columnName) {
      return addColumn(columnName, null);
    }

    public Builder addColumn(ColumnName column, String alias) {
      return addColumn(new ResultColumnDefinition(column, null, alias));
    }

    public Builder addColumn(ColumnName column, AggregateFunction function, String alias) {
      return addColumn(new ResultColumnDefinition(column, function, alias));
    }

    /**
     * Every column and aggregate method ends here. Columns keep the order in which they were
     * added.
     */
    private Builder addColumn(ResultColumnDefinition resultColumn) {
      this.columns.add(resultColumn);
      return me();
    }

    public Builder addCount() {
      return addCount(null);
    }

    /**
     * A null column with COUNT renders as COUNT(*) or COUNT(*) AS alias.
     */
    public Builder addCount(String alias) {
      return addColumn(null, AggregateFunction.COUNT, alias);
    }

    public Builder addAvg(ColumnName columnName) {
      return addAvg(columnName, null);
    }

    public Builder addAvg(ColumnName columnName, String alias) {
      return addColumn(columnName, AggregateFunction.AVG, alias);
    }

    public Builder addMin(ColumnName columnName) {
      return addMin(columnName, null);
    }

    public Builder addMin(ColumnName columnName, String alias) {
      return addColumn(columnName, AggregateFunction.MIN, alias);
    }

    public Builder addMax(ColumnName columnName) {
      return addMax(columnName, null);
    }

    public Builder addMax(ColumnName columnName, String alias) {
      return addColumn(columnName, AggregateFunction.MAX, alias);
    }

    public Builder addSum(ColumnName columnName) {
      return addSum(columnName, null);
    }

    public Builder addSum(ColumnName columnName, String alias) {
      return addColumn(columnName, AggregateFunction.SUM, alias);
    }

    public Builder innerJoin(ColumnName originalColumn, ColumnName joinColumn) {
      return join(new Join(Join.JOIN_MODE.INNER_JOIN, originalColumn, joinColumn));
    }

    public Builder innerJoin(String joinTableName, BooleanExpression joinCondition) {
      return join(new Join(Join.JOIN_MODE.INNER_JOIN, joinTableName, joinCondition));
    }

    public Builder innerJoin(String joinTableName, BooleanExpression joinCondition, String joinAlias) {
      return join(new Join(Join.JOIN_MODE.INNER_JOIN, joinTableName, joinCondition, joinAlias));
    }

    /**
     * Before anything is added, the joined query is checked: if any join it reaches through
     * acceptVisitor names originalTable, IllegalArgumentException is thrown and the builder stays
     * unchanged.
     */
    public Builder innerJoin(String joinTableName, BooleanExpression joinCondition, PersistentQuery joinQuery, String originalTable) {
      validateJoinQueryTables(originalTable, joinQuery);
      return innerJoin(new Join(Join.JOIN_MODE.INNER_JOIN, joinTableName, joinCondition), joinQuery);
    }

    public Builder innerJoin(String joinTableName, BooleanExpression joinCondition, PersistentQuery joinQuery, String originalTable, String joinTableAlias) {
      validateJoinQueryTables(originalTable, joinQuery);
      return innerJoin(new Join(Join.JOIN_MODE.INNER_JOIN, joinTableName, joinCondition, joinTableAlias), joinQuery);
    }

    /**
     * The check uses the table of originalColumn as the table the joined query must not join
     * again.
     */
    public Builder innerJoin(ColumnName originalColumn, ColumnName joinColumn, PersistentQuery joinQuery) {
      validateJoinQueryTables(originalColumn.getTableName(), joinQuery);
      return innerJoin(new Join(Join.JOIN_MODE.INNER_JOIN, originalColumn, joinColumn), joinQuery);
    }

    /**
     * Adds the join, then hands the joined query's filter to the inherited filter method and
     * merges its joins into the set. A null joinQuery adds only the join.
     */
    private Builder innerJoin(Join join, PersistentQuery joinQuery) {
      join(join);
      if (joinQuery != null) {
        super.filter(joinQuery.getFilter());
        joins.addAll(joinQuery.getJoinStatements());
      }
      return me();
    }

    /**
     * A null joinQuery passes without a check.
     */
    private static void validateJoinQueryTables(String originalTable, PersistentQuery joinQuery) {
      if (joinQuery != null) {
      joinQuery.acceptVisitor(new PersistentQueryVisitor.PersistentQueryJoinVisitorThrowExceptionIfJoinWithOriginalTable(originalTable));
      }
    }

    public Builder leftJoin(ColumnName originalColumn, ColumnName joinColumn) {
      return join(new Join(Join.JOIN_MODE.LEFT_JOIN, originalColumn, joinColumn));
    }

    public Builder leftJoin(ColumnName originalColumn, ColumnName joinColumn, String joinTableAlias) {
      return join(new Join(Join.JOIN_MODE.LEFT_JOIN, originalColumn, joinColumn, joinTableAlias));
    }

    public Builder leftJoin(String tableName, BooleanExpression joinCondition) {
      return join(new Join(Join.JOIN_MODE.LEFT_JOIN, tableName, joinCondition));
    }

    public Builder leftJoin(String tableName, BooleanExpression joinCondition, String joinTableAlias) {
      return join(new Join(Join.JOIN_MODE.LEFT_JOIN, tableName, joinCondition, joinTableAlias));
    }

    public Builder join(Join joinStatement) {
      joins.add(joinStatement);
      return me();
    }

    /**
     * Both arguments must be PersistentSubQuery, otherwise IllegalArgumentException is thrown.
     * Unions are flattened one level: when neither query is a union, both become members.
     * Otherwise the plain query, if any, comes first, followed by the union members. For example,
     * plain A with a union of [B, C] gives members [A, B, C].
     */
    public PersistentQuery union(SubQuery subQuery1, SubQuery subQuery2) {
      API.checkParameterNotNull(subQuery1, "subQuery1");
      API.checkParameterNotNull(subQuery2, "subQuery2");
      if (subQuery1 instanceof PersistentSubQuery sq1
              && subQuery2 instanceof PersistentSubQuery sq2) {
        var pq1 = sq1.toQuery();
        var pq2 = sq2.toQuery();
        if (pq1.getUnions().isEmpty() && pq2.getUnions().isEmpty()) {
          return union(sq1.toQuery(), sq2.toQuery());
        }
        if (pq1.getUnions().isEmpty()) {
          unions.add(pq1);
          unions.addAll(pq2.getUnions());
        } else if (pq2.getUnions().isEmpty()) {
          unions.add(pq2);
          unions.addAll(pq1.getUnions());
        } else {
          unions.addAll(pq1.getUnions());
          unions.addAll(pq2.getUnions());
        }
        // Members are appended to the builder's list, so any unions added earlier stay in front of
        // them.
        return toQuery();
      }
      throw new IllegalArgumentException("Given sub queries are not of type " + PersistentSubQuery.class.getSimpleName());
    }

    /**
     * The members are appended in argument order. The varargs array itself must not be null, but
     * it may be empty, which gives a union of just two queries.
     */
    public PersistentQuery union(PersistentQuery subQuery1, PersistentQuery subQuery2, PersistentQuery... subQueries) {
      API.checkParameterNotNull(subQuery1, "subQuery1");
      API.checkParameterNotNull(subQuery2, "subQuery2");
      API.checkParameterNotNull(subQueries, "subQueries");
      unions.add(subQuery1);
      unions.add(subQuery2);
      unions.addAll(List.of(subQueries));
      return toQuery();
    }

    /**
     * Stored and passed to every built query, but not used by toString.
     */
    public void caseScope(String name) {
      this.caseScope = name;
    }

    public String caseScope() {
      return caseScope;
    }

  }

  /**
   * Jackson matches the JSON property names to these parameters. Every list argument must be
   * non-null, because Collections.unmodifiableList throws NullPointerException on null.
   */
  @JsonCreator
  private PersistentQuery(@JsonProperty("from") PersistentQuery from,
          @JsonProperty("unions") List<PersistentQuery> unions,
          @JsonProperty("columns") List<ResultColumnDefinition> columns,
          @JsonProperty("joins") List<Join> joins,
          @JsonProperty("filter") BooleanExpression filter,
          @JsonProperty("groupBy") List<ColumnName> groupBy,
          @JsonProperty("orderBy") List<FieldOrder> orderBy,
          @JsonProperty("caseScope") String caseScope) {
    this.from = from;
    this.unions = Collections.unmodifiableList(unions);
    this.columns = Collections.unmodifiableList(columns);
    this.joins = Collections.unmodifiableList(joins);
    this.filter = filter;
    this.groupBy = Collections.unmodifiableList(groupBy);
    this.orderBy = Collections.unmodifiableList(orderBy);
    this.caseScope = caseScope;
  }

  /**
   *
   * @return never null
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Create a new query builder based on the query
   *
   * @param query never null
   * @return a new query builder based on the query
   */
  public static Builder newBuilder(PersistentQuery query) {
    return new Builder(query);
  }

  /**
   * The Copier starts from every part of the given query and changes only what its setters
   * replace.
   */
  public static Copier copy(PersistentQuery query) {
    return new Copier(query);
  }

  public PersistentQuery from() {
    return from;
  }

  /**
   * Gets the union queries if this is a union query
   * 
   * @return the union queries or an empty list if this is not a union query
   */
  public List<PersistentQuery> getUnions() {
    return unions;
  }

  /**
   * gets the filter
   *
   * @return can be null
   */
  public BooleanExpression getFilter() {
    return filter;
  }

  public List<Join> getJoinStatements() {
    return joins;
  }

  public List<ResultColumnDefinition> getResultColumns() {
    return columns;
  }

  public List<FieldOrder> getOrderBy() {
    return orderBy;
  }

  public List<ColumnName> getGroupBy() {
    return groupBy;
  }

  /**
   * Visits this query's joins first, then each union member recursively, then the filter through
   * an expression visitor that reports joins. The from query is not visited. A visitor may stop
   * the walk by throwing.
   */
  void acceptVisitor(PersistentQueryVisitor visitor) {
    for (Join join : this.joins) {
      visitor.visitJoin(join);
    }
    for (PersistentQuery unionQueries : this.unions) {
      unionQueries.acceptVisitor(visitor);
    }
    if (filter!=null) {
      filter.acceptVisitor(new ExpressionVisitorForJoin(visitor));
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // A plain query renders as, for example, "SELECT * \nFROM ? \nWHERE f \n", with optional
    // clauses left out when they are empty.
    if (unions.isEmpty()) {
      appendSelect(builder);
      appendFrom(builder);
      appendJoinStatements(builder);
      appendFilter(builder);
      appendGroupBy(builder);
      appendOrderBy(builder);
    } else {
      appendUnion(builder);
    }
    return builder.toString();
  }

  /**
   * Each member is rendered and indented, then joined with "UNION\n". Because every indented chunk
   * ends in a newline, UNION stands on its own line, as in "  SELECT ...\nUNION\n  SELECT ...\n".
   */
  private void appendUnion(StringBuilder builder) {
    var unionQuery = unions
            .stream()
            .map(PersistentQuery::toString)
            .map(PersistentQuery::indent)
            .collect(Collectors.joining("UNION" + LINE_BREAK));
    builder.append(unionQuery);
  }

  private static String indent(String str) {
    // Splits the text into lines and puts two spaces before each one, ending every line in "\n".
    // For example, "a\nb" becomes "  a\n  b\n".
    return str.lines().collect(Collectors.joining("\n  ", "  ", "\n"));
  }

  private void appendSelect(StringBuilder builder) {
    builder.append("SELECT ");
    // With no result columns the query selects "*".
    if (columns.isEmpty()) {
      builder.append("* ");
    } else {
      builder.append(StringUtils.join(columns, ", "));
    }
    builder.append(' ').append(LINE_BREAK);
  }

  private void appendFrom(StringBuilder builder) {
    builder.append("FROM ");
    if (from == null) {
      builder.append("? ");
    } else {
      // The inner query's text, with its own line breaks, is inserted inline with no surrounding
      // parentheses.
      builder.append(from.toString());
    }
    builder.append(' ').append(LINE_BREAK);
  }

  private void appendJoinStatements(StringBuilder builder) {
    for (Join joinStatement : this.joins) {
      builder.append(joinStatement.toString()).append(LINE_BREAK);
    }
  }

  private void appendFilter(StringBuilder builder) {
    if (filter != null) {
      builder.append("WHERE ");
      builder.append(filter);
      builder.append(' ').append(LINE_BREAK);
    }
  }

  private void appendGroupBy(StringBuilder builder) {
    if (!groupBy.isEmpty()) {
      builder.append("GROUP BY ");
      builder.append(StringUtils.join(groupBy, ", "));
      builder.append(' ').append(LINE_BREAK);
    }
  }

  private void appendOrderBy(StringBuilder builder) {
    if (!orderBy.isEmpty()) {
      builder.append("ORDER BY ");
      builder.append(StringUtils.join(orderBy, ", "));
      builder.append(' ').append(LINE_BREAK);
    }
  }

  /**
   * Rebuilds a query from an existing one; only the filter, the joins and the unions can be
   * replaced.
   */
  public static class Copier {

    private final PersistentQuery from;
    private List<PersistentQuery> unions;
    private final List<ResultColumnDefinition> columns;
    private List<Join> joins;
    private BooleanExpression filter;
    private final List<FieldOrder> orderBy;
    private final List<ColumnName> groupBy;
    private final String caseScope;

    public Copier(PersistentQuery query) {
      this.from = query.from;
      // These lists are the original query's unmodifiable views. They are wrapped again, not
      // copied, when the new query is built.
      this.unions = query.getUnions();
      this.columns = query.getResultColumns();
      this.joins = query.getJoinStatements();
      this.filter = query.filter;
      this.orderBy = query.getOrderBy();
      this.groupBy = query.getGroupBy();
      this.caseScope = query.caseScope;
    }

    public Copier filter(BooleanExpression newFilter) {
      this.filter = newFilter;
      return this;
    }

    public Copier joins(List<Join> newJoins) {
      this.joins = newJoins;
      return this;
    }

    public Copier union(List<PersistentQuery> newUnions) {
      this.unions = newUnions;
      return this;
    }

    /**
     * Joins are copied into a new list, so a mutable list passed to joins(...) can change
     * afterwards without affecting the built query; the unions list is only wrapped.
     */
    public PersistentQuery toQuery() {
      return new PersistentQuery(from,
              unions,
              columns,
              new ArrayList<>(joins),
              filter,
              groupBy,
              orderBy,
              caseScope);
    }
  }

}
