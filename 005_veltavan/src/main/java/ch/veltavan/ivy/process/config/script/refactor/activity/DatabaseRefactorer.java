/*
 * Refactors the scripts of a database step: the query's start-index and lot-size scripts, then the
 * SQL statement's condition macro and field mappings, and for ANY queries the free query macro as
 * well. Each part is read and written back through getter/setter pairs passed to
 * ScriptRefactorVisitor, and each helper returns the value the next step works on. All script
 * parts use the script model of the configurator's cacheable form.
 */
package ch.veltavan.ivy.process.config.script.refactor.activity;

import ch.veltavan.ivy.process.config.activity.db.DatabaseConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ElementRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.AnyQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;

public class DatabaseRefactorer extends ElementRefactorer<DatabaseConfigurator>
{

  public DatabaseRefactorer(DatabaseConfigurator configurator, ScriptRefactorVisitor visitor)
  {
    super(configurator, visitor);
  }
  
  @Override
  protected void refactorSpecific()
  {
    Database element = configurator.getElement();
    // The whole query is read from the element, refactored by refactorQuery, and then stored back
    // through setQuery.
    visitor.refactorElement(element, Database::getQuery, Database::setQuery, this::refactorQuery);
  }

  private DbQuery refactorQuery(DbQuery dbQuery)
  {
    // Each step is applied to the result of the one before it, so start index, lot size and SQL
    // changes all end up in the returned query.
    dbQuery = refactorStartIndex(dbQuery);
    dbQuery = refactorLotSize(dbQuery);
    return visitor.refactorValue(dbQuery, DbQuery::getSql, DbQuery::setSql, this::refactorStatement);
  }

  private SqlStatement refactorStatement(SqlStatement sql)
  {
    // Condition and fields are refactored for every query kind; only the ANY branch below depends
    // on the kind.
    sql = refactorCondition(sql);
    sql = refactorFields(sql);

    // The free query text of an AnyQuery is only touched when the statement is of kind ANY, so
    // other kinds keep whatever any value they hold.
    if (sql.getKind() == QueryKind.ANY)
    {
      sql = sql.setAny(refactorAny(sql.getAny()));
    }

    return sql;
  }

  /**
   * The raw query is treated as a macro, so scripts embedded in the query text are refactored
   * rather than the text as a whole.
   */
  private AnyQuery refactorAny(AnyQuery any)
  {
    return visitor.refactorMacro(
            any, 
            AnyQuery::getQuery,
            AnyQuery::setQuery, 
            configurator.toCacheableConfigurator().scriptModel);
  }

  private SqlStatement refactorCondition(SqlStatement sql)
  {
    return visitor.refactorMacro(
            sql, 
            SqlStatement::getCondition, 
            SqlStatement::setCondition, 
            configurator.toCacheableConfigurator().scriptModel);
  }

  /**
   * Field mappings are refactored as mappings, each with the same script model as the condition.
   */
  private SqlStatement refactorFields(SqlStatement sql)
  {
    return visitor.refactorMappings(
            sql, 
            SqlStatement::getFields, 
            SqlStatement::setFields, 
            configurator.toCacheableConfigurator().scriptModel
    );
  }

  /**
   * Start index and lot size are plain scripts, unlike the condition and query text, which are
   * macros.
   */
  private DbQuery refactorStartIndex(DbQuery dbQuery)
  {
    return visitor.refactorScript(
            dbQuery, 
            DbQuery::getStartIndex, 
            DbQuery::setStartIndex, 
            configurator.toCacheableConfigurator().scriptModel);
  }

  private DbQuery refactorLotSize(DbQuery dbQuery)
  {
    return visitor.refactorScript(
            dbQuery,
            DbQuery::getLotSize,
            DbQuery::setLotSize,
            configurator.toCacheableConfigurator().scriptModel
    );
  }

}
