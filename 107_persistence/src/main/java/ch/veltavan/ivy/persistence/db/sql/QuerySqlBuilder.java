/*
 * Turns a persistent query on one table into SQL text plus the list of bind values for its `?`
 * placeholders. Each public builder method (query, queryRecords, count, group, subQuery) appends
 * to the shared `sql` buffer and `parameterValues` list and returns this builder, so one instance
 * should serve one such call. Filters and join conditions are rendered by WhereClauseToSql through
 * a fresh PersistencyAtomToSql, whose collected values are appended right after its text. Joined
 * tables get aliases from AliasManager, and sub-queries and union members are built by nested
 * builders whose values are merged in text order.
 */
package ch.veltavan.ivy.persistence.db.sql;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.WhereClauseToSql;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.sql.paging.IPagingStrategy;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql.Alias;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.persistence.restricted.query.ResultColumnDefinition;
import ch.veltavan.ivy.persistence.restricted.query.order.FieldOrder;
import ch.veltavan.ivy.persistence.restricted.query.order.OrderDirection;
import ch.veltavan.ivy.persistence.restricted.query.order.ValueOrder;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class QuerySqlBuilder implements IBuiltSqlQuery {
   /**
    * Matches every `?` in the built text; only toString uses it, to inline parameter values for
    * display.
    */
   private static final Pattern TOKEN_REPLACEMENT_PATTERN = Pattern.compile("\\?");

   private static final String FROM = " FROM ";
   private static final String SELECT = "SELECT ";
   /**
    * Column aliases computed by the inner derived table of appendGroupSql, and the aliases of that
    * table and of the outer copy of the main table.
    */
   private static final String MIN_ID = "MinId";
   private static final String CNT = "Cnt";
   private static final String OUTER_TABLE = "Tout";
   private static final String INNER_RESULT = "InnerResult";

   /**
    * `sql` and `parameterValues` must stay in step: each `?` appended to `sql` needs exactly one
    * value added to `parameterValues` at the same point, because values bind by position.
    */
   private final StringBuilder sql = new StringBuilder();
   private final List<Object> parameterValues = new ArrayList<>();
   private final PersistentQuery query;
   private final Table table;
   private final DatabasePersistencyService database;
   private final SqlBuilder sqlBuilder;

   public QuerySqlBuilder(PersistentQuery query, Table table, DatabasePersistencyService database) {
      this.query = query;
      this.table = table;
      this.database = database;
      sqlBuilder = new SqlBuilder(table, database);
   }

   /**
    * Selects every column, with no join qualification unless joins exist, and orders by the
    * caller's order or the table default. The paging strategy is created before any text is
    * written and finishes the statement after ORDER BY. Example: no joins, null filter, no order
    * gives `SELECT * FROM T ORDER BY <default>` followed by the paging text.
    */
   public IBuiltSqlQuery query(int startIndex, int count) {
      validateQuery();
      IPagingStrategy paging = database.getPagingStrategyFactory().create(this, startIndex, count);

      sql.append(SELECT);
      sql.append("*");
      sql.append(FROM);
      sql.append(table.getName());

      // Qualification is needed only when joins add other tables; the join path always qualifies
      // its WHERE clause.
      boolean fullyQualifyColumns = !query.getJoinStatements().isEmpty();
      if (query.getJoinStatements().isEmpty()) {
         appendWhereClause(query.getFilter(), table.getName(), fullyQualifyColumns);
      }
      else {
         appendWhereClauseWithJoining(table.getName());
      }

      appendOrderByClauseForQuery(fullyQualifyColumns);
      paging.appendAfterOrderBy();

      return this;
   }

   private void validateQuery() {
      // Rejects unions with IllegalArgumentException before any SQL is written.
      if (!query.getUnions().isEmpty()) {
         throw new IllegalArgumentException("Unions are only implemented for sub queries. Not supported on top level query yet.");
      }
   }

   /**
    * Returns one representative row per group: all columns of the outer copy `Tout`, plus the
    * group's row count `InnerResult.Cnt`.
    */
   public IBuiltSqlQuery group() {
      sql.append(SELECT);
      sqlBuilder.selectAllColumns(sql, OUTER_TABLE);
      sql.append(", ");
      sql.append(INNER_RESULT).append('.').append(CNT);
      List<FieldOrder> orderBy = query.getOrderBy();
      // appendGroupSql passes no default order, so an empty list would produce no ORDER BY.
      // Sorting by ascending primary key gives a stable order instead.
      if (orderBy.isEmpty()) {
        FieldOrder order = FieldOrder.column(table.getPrimaryKeyColumn().getName()).ascending().toFieldOrder();
        orderBy = Collections.singletonList(order);
      }
      appendGroupSql(orderBy);
      return this;
   }

   /**
    * Selects the requested result columns, or `*` if there are none. GROUP BY is added only when
    * group columns exist. The default order comes from the result columns.
    */
   public IBuiltSqlQuery queryRecords(int startIndex, int count) {
      boolean fullyQualifyColumns = !query.getJoinStatements().isEmpty();
      IPagingStrategy paging = database.getPagingStrategyFactory().create(this, startIndex, count);
      sql.append(SELECT);
      appendColumnSelection(query.getResultColumns(), fullyQualifyColumns);
      sql.append(FROM);
      sql.append(table.getName());

      if (query.getJoinStatements().isEmpty()) {
         appendWhereClause(query.getFilter(), table.getName(), fullyQualifyColumns);
      } else {
         appendWhereClauseWithJoining(table.getName());
      }

      if (!query.getGroupBy().isEmpty()) {
         appendGroupByClause(fullyQualifyColumns);
      }
      appendOrderByClauseForRecords(fullyQualifyColumns);

      paging.appendAfterOrderBy();

      return this;
   }

   /**
    * Without grouping this is a plain `COUNT(*)` over the filtered rows, with unqualified columns
    * when there are no joins. With grouping, appendGroupSql yields one outer row per group, so
    * COUNT(*) counts groups. The empty order list adds no ORDER BY and no extra outer joins.
    */
   public IBuiltSqlQuery count() {
      sql.append(SELECT);
      sql.append("COUNT(*)");
      // The names only serve the emptiness check.
      List<String> groupColumns = getColumnNames(query.getGroupBy());
      if (groupColumns.isEmpty()) {
         sql.append(FROM).append(table.getName());
         if (query.getJoinStatements().isEmpty()) {
            appendWhereClause(query.getFilter(), table.getName(), false);
         }
         else {
            appendWhereClauseWithJoining(table.getName());
         }
      } else {
         appendGroupSql(List.of());
      }
      return this;
   }

   @Override
   public String getSql() {
      return sql.toString();
   }

   @Override
   public String toString() {
      // Produces a readable statement by replacing the i-th `?` with the i-th parameter rendered
      // as a literal. Extra placeholders beyond the list stay as `?`. quoteReplacement is required
      // because appendReplacement treats `$` and `\` in the replacement as group references and
      // escapes.
      Matcher matcher = TOKEN_REPLACEMENT_PATTERN.matcher(getSql());
      StringBuilder builder = new StringBuilder();
      int i = 0;
      while (matcher.find()) {
         String replacement = "?";
         if (i < parameterValues.size()) {
           Object value = parameterValues.get(i);
           replacement = Matcher.quoteReplacement(toSqlValue(value));
         }
         matcher.appendReplacement(builder, replacement);
         i++;
      }
      matcher.appendTail(builder);
      return builder.toString();
   }

   /**
    * null becomes `NULL`, and Strings and Dates go through the database's quoter. Anything else
    * uses toString, so Integer 5 becomes `5`.
    */
   private String toSqlValue(Object object) {
     if (object == null) {
       return "NULL";
     }
     if (object instanceof String) {
       StringBuilder builder = new StringBuilder();
       database.getSqlQuoter().quoteString((String) object, builder);
       return builder.toString();
     }
     if (object instanceof Date) {
       StringBuilder builder = new StringBuilder();
       database.getSqlQuoter().quoteDateTime(object, builder);
       return builder.toString();
     }
     return object.toString();
   }

   @Override
   public List<Object> getParameterValues() {
      // Returns a copy, so callers cannot change the builder's own list.
      return new ArrayList<>(parameterValues);
   }

   /**
    * Public hooks for adding raw text and an int bind value to the shared state; an appended `?`
    * needs a matching addParameter call.
    */
   public void addParameter(int value) {
      parameterValues.add(value);
   }

   public void append(String part) {
      sql.append(part);
   }

   /**
    * Does nothing for a null filter. The alias entry is added only when the alias differs from the
    * table name; every call shown passes the table name, so the alias list stays empty. The parent
    * foreign-key column name, when the table has one, is handed to the converter. The filter is
    * adapted by the database before conversion, and its values are appended after the WHERE text,
    * keeping placeholder order.
    */
   private void appendWhereClause(BooleanExpression filter, String tableAliasName, boolean fullyQualifyColumns) {
      if (filter == null) {
         return;
      }
      sql.append(" WHERE ");
      ArrayList<Alias> aliases = new ArrayList<>();
      if (!tableAliasName.equals(table.getName())) {
         aliases.add(new Alias(table.getName(), tableAliasName));
      }
      PersistencyAtomToSql atomToSql = createPersistencyAtomToSql(aliases, fullyQualifyColumns);
      table.getParentForeignKeyColumn().map(TableColumn::getName).ifPresent(atomToSql::setParentKeyColumnName);
      sql.append(WhereClauseToSql.transform(database.adaptFilter(filter, aliases), atomToSql, database.getMaximumInExpression(), database.isCaseSensitive()));
      parameterValues.addAll(atomToSql.getParameterValues());
   }

   /**
    * Same as the variant above, but uses the query's own filter and every alias collected for the
    * main table and its joins.
    */
   private void appendWhereClause(AliasManager tableAliases, boolean fullyQualifyColumns) {
      BooleanExpression filter = query.getFilter();
      if (filter == null) {
         return;
      }
      sql.append(" WHERE ");
      PersistencyAtomToSql atomToSql = createPersistencyAtomToSql(tableAliases.getAliases(), fullyQualifyColumns);
      table.getParentForeignKeyColumn().map(TableColumn::getName).ifPresent(atomToSql::setParentKeyColumnName);
      sql.append(WhereClauseToSql.transform(database.adaptFilter(filter, tableAliases.getAliases()), atomToSql, database.getMaximumInExpression(), database.isCaseSensitive()));
      parameterValues.addAll(atomToSql.getParameterValues());
   }

   /**
    * Builds this query as an embeddable SELECT; a query with unions becomes a parenthesised UNION
    * of its members.
    */
   public IBuiltSqlQuery subQuery() {
      if (query.getUnions().isEmpty()) {
         appendSubQuery();
      } else {
         appendUnionsAsSubQuery();
      }
      return this;
   }

   /**
    * Without a `from` query, the FROM table is the table name of the first result column, so
    * result columns must be non-empty (getFirst throws NoSuchElementException otherwise). With
    * `from`, the nested SELECT becomes derived table `dt`.
    */
   private void appendSubQuery() {
      boolean fullyQualifyColumns = !query.getJoinStatements().isEmpty();
      sql.append(SELECT);
      appendColumnSelection(query.getResultColumns(), fullyQualifyColumns);
      sql.append(FROM);
      if (query.from() == null) {
         sql.append(query.getResultColumns().getFirst().columnName().getTableName());
      }
      else {
         QuerySqlBuilder subQueryBuilder = new QuerySqlBuilder(query.from(), table, database);
         IBuiltSqlQuery subQuery = subQueryBuilder.subQuery();
         // The nested values are added before this builder's WHERE values, matching their order in
         // the text.
         parameterValues.addAll(subQuery.getParameterValues());
         // A union sub-query already arrives wrapped in parentheses, so it is not wrapped again.
         if (query.from().getUnions().isEmpty()) {
            sql.append('(').append(subQuery.getSql()).append(')');
         } else {
            sql.append(subQuery.getSql());
         }
         sql.append(" dt ");
      }

      if (query.getJoinStatements().isEmpty()) {
         appendWhereClause(query.getFilter(), table.getName(), fullyQualifyColumns);
      }
      else {
         appendWhereClauseWithJoining(table.getName());
      }
   }

   /**
    * Each member is built by its own builder on the same table, and values are merged in member
    * order. Example: two members give `(SELECT … UNION SELECT …)`.
    */
   private void appendUnionsAsSubQuery() {
      ArrayList<String> subQueries = new ArrayList<>(query.getUnions().size());
      for (PersistentQuery subQuery : query.getUnions()) {
         QuerySqlBuilder subQueryBuilder = new QuerySqlBuilder(subQuery, table, database);
         IBuiltSqlQuery subQueryIBuiltSqlQuery = subQueryBuilder.subQuery();
         parameterValues.addAll(subQueryIBuiltSqlQuery.getParameterValues());
         subQueries.add(subQueryIBuiltSqlQuery.getSql());
      }
      String unionQuery = subQueries.stream().collect(Collectors.joining(" UNION ", "(", ")"));
      sql.append(unionQuery);
   }

   /**
    * Registers the main table's alias, then renders each join in order, then a fully qualified
    * WHERE that can name every registered alias. joinId counts every join, named or not. Example:
    * a join named X followed by an unnamed join gives aliases X and TJoin2.
    */
   private void appendWhereClauseWithJoining(String alias) {
      AliasManager aliasManager = new AliasManager();
      if (alias != null) {
        aliasManager.addTableAliases(alias);
      }

      int joinId = 1;
      for (Join join : query.getJoinStatements()) {
        // The alias is registered before the ON clause is rendered, so the condition can refer to
        // this join and all earlier ones, but not to later ones.
        String joinTableAlias = toJoinTableAlias(aliasManager, join, "TJoin", joinId++);
        sql.append(toSqlStatement(join, joinTableAlias, aliasManager, true));
        sql.append(' ');
      }

      appendWhereClause(aliasManager, true);
   }

   /**
    * Uses the join's own alias if it has one, otherwise prefix plus number, and records it under
    * the join table name.
    */
   private String toJoinTableAlias(AliasManager aliasManager, Join join, String tableAliasPrefix, int joinId) {
      String joinTableAlias = join.getJoinTableAlias();
      if (joinTableAlias == null) {
        joinTableAlias = tableAliasPrefix + joinId;
      }
      aliasManager.addJoinTableAliases(join.getJoinTableName(), joinTableAlias);
      return joinTableAlias;
   }

   /**
    * Renders ` <mode> <table> <alias> ON <condition>`. A join table name containing `SELECT` is
    * inserted raw as a derived table; any other name is quoted as an identifier. Callers append
    * the returned text to `sql` immediately, so adding the condition's values here keeps
    * placeholder order.
    */
   private String toSqlStatement(Join join, String alias, AliasManager aliasManager, boolean fullyQualifyColumns) {
     StringBuilder joinSql = new StringBuilder();
     joinSql.append(' ').append(join.getMode().toSql()).append(' ');

     String joinTableName = join.getJoinTableName();
     if (joinTableName.contains("SELECT")) {
       joinSql.append(joinTableName);
     } else {
       sqlBuilder.appendQuotedIdentifier(joinSql, joinTableName);
     }

     PersistencyAtomToSql atomToSql = createPersistencyAtomToSql(aliasManager.getAliases(), fullyQualifyColumns);
     if (alias != null) {
       joinSql.append(' ').append(alias);
       atomToSql.addAlias(join.getJoinTableName(), alias);
     }

     joinSql.append(" ON ");

     WhereClauseToSql.transform(database.adaptFilter(join.getJoinCondition(), aliasManager.getAliases()), joinSql,
           atomToSql, database.getMaximumInExpression(), database.isCaseSensitive());
     parameterValues.addAll(atomToSql.getParameterValues());
     return joinSql.toString();
   }

  /**
   * A fresh converter per clause, so its collected values are only that clause's.
   */
  private PersistencyAtomToSql createPersistencyAtomToSql(List<Alias> aliases, boolean fullyQualifyColumns) {
     PersistencyAtomToSql atomToSql = new PersistencyAtomToSql(database.getSqlQuoter(), table, database, fullyQualifyColumns);
     atomToSql.addAliases(aliases);
     return atomToSql;
  }

   private void appendOrderByClauseForQuery(boolean fullyQualifyColumns) {
      appendOrderByClause(query.getOrderBy(), table.getName(), getDefaultOrderBy(fullyQualifyColumns), fullyQualifyColumns);
   }

   /**
    * Prefixes the default order with the quoted table name when columns are qualified.
    */
   private String getDefaultOrderBy(boolean fullyQualifyColumns) {
     StringBuilder orderBy = new StringBuilder();
     if (fullyQualifyColumns) {
        sqlBuilder.appendQuotedIdentifier(orderBy, table.getName());
        orderBy.append('.');
     }
     orderBy.append(sqlBuilder.getDefaultOrderBy());
     return orderBy.toString();
  }

   /**
    * With result columns, the default order uses one of those columns instead of the table
    * default.
    */
   private void appendOrderByClauseForRecords(boolean fullyQualifyColumns) {
      List<ResultColumnDefinition> resultColumns = query.getResultColumns();
      String defaultOrderBy = getDefaultOrderBy(fullyQualifyColumns);
      if (!resultColumns.isEmpty()) {
       defaultOrderBy = toDefaultOrderBy(resultColumns, fullyQualifyColumns);
      }
      appendOrderByClause(query.getOrderBy(), table.getName(), defaultOrderBy, fullyQualifyColumns);
    }

   /**
    * No ORDER BY is written only when there is no explicit order and no default; only the group
    * path passes a null default. `fieldName` being non-null signals that a field was already
    * written, so a comma is needed.
    */
   private void appendOrderByClause(List<FieldOrder> order, String tableAliasName, String defaultOrderBy, boolean fullyQualifyColumns) {
      if (order.isEmpty() && (defaultOrderBy == null)) {
         return;
      }

      sql.append(" ORDER BY ");
      if (order.isEmpty()) {
         sql.append(defaultOrderBy);
         return;
      }

      String fieldName=null;
      for (FieldOrder f : order) {
         if (fieldName != null) {
            sql.append(", ");
         }

         fieldName = toFieldName(tableAliasName, f.field(), fullyQualifyColumns);
         appendOrderByField(f, fieldName);
      }
   }

   /**
    * Writes, in order, an optional null-rank term, the field or its value-rank CASE, then the
    * direction. Example: NULL_LAST with values [a, b] descending gives `(CASE WHEN f IS NULL THEN
    * 1 ELSE 0 END), (CASE WHEN f = ? THEN 0 WHEN f = ? THEN 1 ELSE 2 END) DESC`.
    */
   private void appendOrderByField(FieldOrder f, String fieldName) {
     appendNullOrder(f, fieldName);
     appendValueOrder(f, fieldName);
     appendOrderDirection(f);
   }

   /**
    * The null-rank term carries no direction, so SQL sorts it ascending. Rank 0 for nulls puts
    * them first; rank 1 puts them last.
    */
   private void appendNullOrder(FieldOrder f, String fieldName) {
     switch (f.nullOrder()) {
       case NULL_FIRST:
         sql.append("(CASE WHEN ");
         sql.append(fieldName);
         sql.append(" IS NULL THEN 0 ELSE 1 END), ");
         break;
       case NULL_LAST:
         sql.append("(CASE WHEN ");
         sql.append(fieldName);
         sql.append(" IS NULL THEN 1 ELSE 0 END), ");
         break;
       default:
         break;
     }
   }

   /**
    * EMPTY is compared by identity. Listed values rank by their position and all other values rank
    * after them with rank size(). Each `?` gets its value added in the same step.
    */
   private void appendValueOrder(FieldOrder f, String fieldName) {
      ValueOrder values = f.valueOrder();
      if (values != ValueOrder.EMPTY) {
         sql.append("(");
         sql.append("CASE ");
         for (int pos = 0; pos < values.size(); ++pos) {
            sql.append("WHEN ");
            sql.append(fieldName);
            sql.append(" = ");
            sql.append("?");
            parameterValues.add(values.get(pos));
            sql.append(" THEN ");
            sql.append(pos);
            sql.append(" ");
         }
         sql.append("ELSE ");
         sql.append(values.size());
         sql.append(" END");
         sql.append(")");
      } else {
        sql.append(fieldName);
      }
   }

  private void appendOrderDirection(FieldOrder f) {
    if (f.direction() == OrderDirection.ASCENDING) {
      sql.append(" ASC");
    } else {
      sql.append(" DESC");
    }
  }

   /**
    * When qualifying, a column with no table, or the main table in any letter case, is prefixed
    * with the given alias, such as `Tout` in the group path. Any other table name is used as
    * written.
    */
   private String toFieldName(String tableAliasName, ColumnName columnName, boolean fullyQualifyColumns) {
     StringBuilder sqlFieldName = new StringBuilder();
     if (fullyQualifyColumns) {
       String tableName = columnName.getTableName();
       if (tableName == null || tableName.equalsIgnoreCase(table.getName())) {
             sqlBuilder.appendQuotedIdentifier(sqlFieldName, tableAliasName);
       } else {
         sqlBuilder.appendQuotedIdentifier(sqlFieldName, tableName);
       }
       sqlFieldName.append('.');
     }
     sqlBuilder.appendQuotedIdentifier(sqlFieldName, columnName.getName());
     return sqlFieldName.toString();
  }

   /**
    * Outer `Tout` is inner-joined to a derived table that, per group over the filtered and joined
    * rows (`Tsub1`, joins from `Tsub2`), yields the lowest primary key and the distinct row count.
    * Matching `Tout`'s key to MinId keeps exactly one outer row per group. Joins needed only for
    * sorting are added again on the outer side, with numbering continuing from the inner joins.
    * Example: two inner joins use Tsub2 and Tsub3, and an order join then uses Tsub4.
    */
   private void appendGroupSql(List<FieldOrder> orderBy) {
     boolean fullyQualifyColumns = true;
      sql.append(FROM);
      sql.append(table.getName()).append(' ').append(OUTER_TABLE);

      int tableCount = 1;
      String tableAliasNamePrefix = "Tsub";
      String innerCountTableAlias = tableAliasNamePrefix + tableCount;
      sql.append(" INNER JOIN (SELECT MIN(");
      sql.append(innerCountTableAlias).append('.');
      sqlBuilder.appendQuotedIdentifier(sql, table.getPrimaryKeyColumn());
      sql.append(") AS ").append(MIN_ID).append(", COUNT(DISTINCT ").append(innerCountTableAlias).append('.');
      sqlBuilder.appendQuotedIdentifier(sql, table.getPrimaryKeyColumn());
      sql.append(") AS ").append(CNT);

      sql.append(FROM).append(table.getName()).append(' ').append(innerCountTableAlias);
      AliasManager aliasManager = new AliasManager();
      aliasManager.addTableAliases(innerCountTableAlias);
      for (Join join : query.getJoinStatements()) {
        tableCount++;
        String alias = toJoinTableAlias(aliasManager, join, tableAliasNamePrefix, tableCount);
        sql.append(toSqlStatement(join, alias, aliasManager, fullyQualifyColumns));
      }
      appendWhereClause(aliasManager, fullyQualifyColumns);

      appendGroupByClause(query.getGroupBy(), innerCountTableAlias, fullyQualifyColumns);

      sql.append(") ").append(INNER_RESULT).append(" ON ").append(OUTER_TABLE).append('.');
      sqlBuilder.appendQuotedIdentifier(sql, table.getPrimaryKeyColumn());
      sql.append(" = ").append(INNER_RESULT).append('.').append(MIN_ID);
      // A fresh alias manager for the outer level, so inner aliases do not leak into the outer ON
      // clauses.
      aliasManager = new AliasManager();
      aliasManager.addTableAliases(OUTER_TABLE);
      for (Join join : getJoinsNeededForOrder(orderBy)) {
        tableCount++;
        String alias = toJoinTableAlias(aliasManager, join, tableAliasNamePrefix, tableCount);
        sql.append(toSqlStatement(join, alias, aliasManager, fullyQualifyColumns));
      }
      appendOrderByClause(orderBy, OUTER_TABLE, null, fullyQualifyColumns);
   }

   /**
    * Maps each order field to a join on its table; fields with no matching join, such as
    * main-table columns, are dropped.
    */
   private List<Join> getJoinsNeededForOrder(List<FieldOrder> orderBy) {
      return orderBy.stream()
         .map(FieldOrder::field)
         .map(this::findJoin)
         .filter(Objects::nonNull)
         .collect(Collectors.toList());
   }

   /**
    * Returns any join whose table matches the column's table, or null if none does.
    */
   private Join findJoin(ColumnName columnName) {
      return query.getJoinStatements().stream()
         .filter(join -> join.isTable(columnName.getTableName()))
         .findAny()
         .orElse(null);
   }

   /**
    * Qualifies each group column with the given alias through toFieldName; an empty list writes
    * nothing.
    */
   private void appendGroupByClause(
         List<ColumnName> groupColumns,
         String tableName,
         boolean fullyQualifyColumns) {
      if (groupColumns.isEmpty()) {
         return;
      }

      sql.append(" GROUP BY ");
      sql.append(groupColumns.stream()
         .map(groupColumn -> toFieldName(tableName, groupColumn, fullyQualifyColumns))
         .collect(Collectors.joining(", ")));
   }

  private void appendColumnSelection(List<ResultColumnDefinition> columnDefinitions, boolean fullyQualifyColumns) {
    if (columnDefinitions.isEmpty()) {
      sql.append("*");
    } else {
      String columnDefs = columnDefinitions.stream()
          .map(column -> toSql(column, sqlBuilder, table, fullyQualifyColumns))
          .collect(Collectors.joining(", "));
      sql.append(columnDefs);
    }
  }

  /**
   * Renders `FUNC(column)` or `FUNC(*)` when there is no column, then an optional alias. Example:
   * SUM on column amount with no alias gives `SUM(amount) AS <quoted SUMamount>`.
   */
  private static String toSql(ResultColumnDefinition column, SqlBuilder sqlBuilder, Table table, boolean fullyQualifyColumns) {
    StringBuilder sql = new StringBuilder();
    if (column.aggregateFunction() != null) {
      sql.append(column.aggregateFunction()).append('(');
    }
    ColumnName columnName = column.columnName();
    if (columnName == null) {
      sql.append('*');
    } else {
      appendColumnName(sqlBuilder, columnName, sql, table, fullyQualifyColumns);
    }
    if (column.aggregateFunction()!=null) {
        sql.append(')');
    }

    appendColumnAlias(column, sql, sqlBuilder);
    return sql.toString();
  }

  /**
   * An explicit alias wins. Otherwise an aggregate gets the function name, with the column name
   * appended when a column is present; a plain column gets no alias.
   */
  private static void appendColumnAlias(ResultColumnDefinition column, StringBuilder sql, SqlBuilder sqlBuilder) {
    if (column.aliasName() != null) {
      sql.append(" AS ");
      sqlBuilder.appendQuotedIdentifier(sql, column.aliasName());
    } else if (column.aggregateFunction() != null) {
      sql.append(" AS ");
      if (column.columnName() == null) {
        sqlBuilder.appendQuotedIdentifier(sql, column.aggregateFunction().name());
      } else {
        sqlBuilder.appendQuotedIdentifier(sql, column.aggregateFunction().name() + column.columnName().getName());
      }
    }
  }

  /**
   * Prefers any named, non-aggregated column; otherwise falls back to the first column. Callers
   * pass a non-empty list. Example: [COUNT(*), name] gives `name ASC`, and [COUNT(*)] gives
   * `COUNT(*) ASC`.
   */
  private String toDefaultOrderBy(List<ResultColumnDefinition> columns, boolean fullyQualifyColumns) {
    ResultColumnDefinition defaultOrderByColumn = columns.stream()
        .filter(column -> column.columnName() != null)
        .filter(column -> column.aggregateFunction() == null)
        .findAny()
        .orElseGet(() -> columns.get(0));
    StringBuilder orderBy = new StringBuilder();
    if (defaultOrderByColumn.aggregateFunction() != null) {
      orderBy.append(defaultOrderByColumn.aggregateFunction()).append('(');
    }
    ColumnName columnName = defaultOrderByColumn.columnName();
    if (columnName == null) {
      orderBy.append('*');
    } else {
      appendColumnName(sqlBuilder, columnName, orderBy, table, fullyQualifyColumns);
    }
    if (defaultOrderByColumn.aggregateFunction() != null) {
      orderBy.append(')');
    }
    orderBy.append(" ASC");
    return orderBy.toString();
  }

  /**
   * Called only when group columns exist. Unlike toFieldName, appendColumnName qualifies a column
   * only when it carries its own table name.
   */
  private void appendGroupByClause(boolean fullyQualifyColumns) {
    sql.append(" GROUP BY ");
    boolean first = true;
    for (ColumnName column : query.getGroupBy()) {
      if (!first) {
        sql.append(", ");
      }
      first = false;
      appendColumnName(sqlBuilder, column, sql, table, fullyQualifyColumns);
    }
  }

  /**
   * Prefixes the quoted table name only when qualifying and the column names a table; otherwise
   * writes the bare quoted column.
   */
  private static void appendColumnName(SqlBuilder sqlBuilder, ColumnName columnName, StringBuilder sql, Table table, boolean fullyQualifyColumns) {
    String tableName = columnName.getTableName();
    if (fullyQualifyColumns && tableName != null) {
      if (tableName.equals(table.getName())) {
        sqlBuilder.appendQuotedIdentifier(sql, table.getName());
      }
      else {
        sqlBuilder.appendQuotedIdentifier(sql, tableName);
      }
      sql.append('.');
    }
    sqlBuilder.appendQuotedIdentifier(sql, columnName.getName());
  }

  private static List<String> getColumnNames(List<ColumnName> columnNames) {
   return columnNames.stream().map(ColumnName::getName).collect(Collectors.toList());
  }

  /**
   * Collects the table-name-to-alias pairs that the converters use to resolve column references.
   * Insertion order is kept, and callers get a read-only view.
   */
  private class AliasManager {

    private final List<Alias> aliases = new ArrayList<>();

    private void addJoinTableAliases(String joinTableName, String tableAliasName) {
       aliases.add(new Alias(joinTableName, tableAliasName));
       addJoinQueryTableAlias(joinTableName, tableAliasName);
    }

    /**
     * A join may name a query table that the database maps to a real table. Registering both names
     * under the same alias lets references to either resolve.
     */
    private void addJoinQueryTableAlias(String joinTableName, String tableAliasName) {
       String realTableName = database.getTableNameForQueryTableName(joinTableName);
       if (realTableName != null) {
          aliases.add(new Alias(realTableName, tableAliasName));
       }
    }

    private void addTableAliases(String tableAliasName) {
      aliases.add(new Alias(table.getName(), tableAliasName));
    }

    private List<Alias> getAliases() {
      return Collections.unmodifiableList(aliases);
    }

 }
}
