/*
 * Translates a process-model SqlStatement into an SQL statement object: a select, insert, update
 * or delete on the configured table, or a raw query for ANY. Condition text is parsed into a
 * boolean expression and attached as the WHERE clause; blank conditions add no WHERE. A parse
 * failure either throws or, after omitInvalidCondition(true), is logged and the statement is built
 * without that WHERE. The flag is per-instance state, so it must be set before toDbStatement is
 * called.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.db.sql.AbstractInsertUpdateStatement;
import ch.veltavan.db.sql.AnySqlStatement;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.DeleteStatement;
import ch.veltavan.db.sql.InsertStatement;
import ch.veltavan.db.sql.MacroAwareConditionParser;
import ch.veltavan.db.sql.SelectQuery;
import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.db.sql.UpdateStatement;
import ch.veltavan.ivy.process.model.element.activity.value.db.AnyQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.log.Logger;
import ch.veltavan.logicalexpression.AnyExpression;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class AtomSqlFactory
{
  private static final Logger LOGGER = Logger.getLogger(AtomSqlFactory.class);
  /**
   * With the default false, an unparseable condition makes statement building fail with a
   * RuntimeException.
   */
  private boolean omitInvalidCondition = false;

  /**
   * Returns this same factory, so the call can be chained directly in front of toDbStatement.
   */
  public AtomSqlFactory omitInvalidCondition(boolean omit)
  {
    omitInvalidCondition = omit;
    return this;
  }

  public SqlStatementWrapper toDbStatement(SqlStatement statement)
  {
    SqlStatementWrapper result = null;
    // The condition is used only for READ, UPDATE, DELETE and the fallback select. Inserts never
    // get a WHERE. ANY passes its raw query text and quoting flag through and ignores the
    // condition.
    switch (statement.getKind())
    {
      case READ:
        result = toSelectWrapper(statement);
        // When the condition is blank, or invalid and omitted, toAtomExpression returns empty and
        // the select keeps no WHERE clause.
        toAtomExpression(statement.getCondition()).ifPresent(result::setWhereClause);
        break;
      case WRITE:
        InsertStatement insert = new InsertStatement(statement.getTable());
        addWriteFields(insert, statement.getFields());
        result = insert;
        break;
      case UPDATE:
        UpdateStatement update = new UpdateStatement(statement.getTable());
        addWriteFields(update, statement.getFields());
        toAtomExpression(statement.getCondition()).ifPresent(update::setWhereClause);
        result = update;
        break;
      case DELETE:
        DeleteStatement delete = new DeleteStatement(statement.getTable());
        toAtomExpression(statement.getCondition()).ifPresent(delete::setWhereClause);
        result = delete;
        break;
      case ANY:
        AnyQuery any = statement.getAny();
        result = new AnySqlStatement(any.getQuery(), any.doQuote());
        break;
      // Any kind not listed above is built as a select, exactly like READ.
      default:
        result = toSelectWrapper(statement);
        toAtomExpression(statement.getCondition()).ifPresent(result::setWhereClause);
    }
    return result;
  }

  /**
   * Each mapping adds one value: the left side becomes the column name, and the trimmed right side
   * is kept as unparsed expression text that is evaluated when the SQL is rendered. An empty
   * mapping adds nothing.
   */
  private static void addWriteFields(AbstractInsertUpdateStatement insert, Mappings fields)
  {
    if (fields.isEmpty())
    {
      return;
    }
    for (var write : fields.asList())
    {
      insert.addValue(new ColumnName(write.getLeftSide()), new AnyExpression(write.getRightSide().trim()));
    }
  }

  private static SqlStatementWrapper toSelectWrapper(SqlStatement statement)
  {
    SelectQuery select = select(statement);
    List<String> columns = statement.getSelect();
    // Columns are only added when the list differs from the SELECT_ALL sentinel. When it equals
    // the sentinel, the query is given no explicit columns.
    if (!Objects.equals(SqlStatement.SELECT_ALL, columns))
    {
      columns.stream().forEachOrdered(col -> select.addColumn(new ColumnName(col)));
    }
    
    // Order-by entries are applied in list order. Any direction other than ASCENDING becomes a
    // descending order.
    for (OrderBy orderBy : statement.getOrderBy())
    {
      var by = new ColumnName(orderBy.getColumn());
      if (orderBy.getDirection() == OrderBy.Direction.ASCENDING)
      {
        select.addOrderBy(by);
      }
      else
      {
        select.addOrderDescBy(by);
      }
    }
    return select;
  }

  /**
   * A blank or null table name yields a SelectQuery with a null table instead of the blank text.
   */
  private static SelectQuery select(SqlStatement statement)
  {
    var table = statement.getTable();
    if (StringUtils.isNotBlank(table))
    {
      return new SelectQuery(table);
    }
    // The cast selects the String overload of the constructor for the null argument.
    return new SelectQuery((String) null);
  }

  /**
   * A blank condition returns empty without being parsed. Otherwise the result is the parsed
   * expression, or, on failure, empty or an exception depending on omitInvalidCondition.
   */
  private Optional<BooleanExpression> toAtomExpression(String condition)
  {
    if (StringUtils.isBlank(condition))
    {
      return Optional.empty();
    }
    try
    {
      BooleanExpression expression = MacroAwareConditionParser.parse(condition);
      return Optional.of(expression);
    }
    catch (Exception ex)
    {
      if (omitInvalidCondition)
      {
	LOGGER.error("Omiting invalid condition:" + condition, ex);
	return Optional.empty();
      }
      throw new RuntimeException("Failed to parse condition: " + condition, ex);
    }
  }
}
