/*
 * Checks the query part of a Database element and adds warnings and errors to the context result.
 * validate runs the checks that need no database connection. validateExpensive runs the table and
 * column checks, which load metadata through the configurator and so borrow a connection. Each
 * message is addressed by a path under "query" or "query/sql". Script checks use the
 * configurator's shared inscription model.
 */
package ch.veltavan.ivy.process.config.activity.db;

import ch.veltavan.db.sql.MacroAwareConditionParser;
import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DatabaseQueryValidator
{
  private static final Path queryPath = Path.of("query");
  /**
   * Derived from queryPath, so sql messages nest under the query path.
   */
  private static final Path sqlPath = queryPath.add("sql");

  private final DatabaseQueryConfigurator configurator;
  private final ProcessValidationContext ctx;

  public DatabaseQueryValidator(DatabaseQueryConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    // Every check runs regardless of earlier findings, so one element can collect several
    // messages.
    validateDbName();
    validateCondition();
    validateLotSize();
    validateStartIndex();
    validateError();
    validateAnyQuery();
  }

  /**
   * Both checks fetch metadata through the configurator, which borrows a connection when nothing
   * is cached yet.
   */
  public void validateExpensive()
  {
    validateTableName();
    validateWriteColumns();
  }

  /**
   * Only ANY queries carry a free SQL statement, and only the scripts embedded in its macros are
   * validated.
   */
  public void validateAnyQuery()
  {
    var sql = configurator.getElement().getQuery().getSql();
    if (sql.getKind() != QueryKind.ANY)
    {
      return;
    }
    var stmt = sql.getAny().getQuery();
    new IvyScriptInscriptionValidator(ctx, configurator.script).withJson(sqlPath.add("stmt"))
            .withValidationText("Any query: {0}")
            .validateScriptsInMacro(stmt);
  }

  /**
   * A blank name gives a warning and stops. A name missing from the project's database keys gives
   * an error.
   */
  public void validateDbName()
  {
    String dbName = configurator.getElement().getQuery().getDatabaseName();
    if (dbName.isBlank())
    {
      Message msg = Message.warn(queryPath.add("dbName"))
              .text("No Database selected.");
      ctx.result().add(msg);
      return;
    }
    if (!configurator.getDatabaseKeys().contains(dbName))
    {
      Message msg = Message.error(queryPath.add("dbName"))
              .text("Database '" + dbName + "' is unknown.");
      ctx.result().add(msg);
    }
  }

  public void validateTableName()
  {
    DbQuery query = configurator.getElement().getQuery();
    // An empty name stops silently, since validateDbName already warns about it.
    if (query.getDatabaseName().isEmpty())
    {
      return;
    }
    SqlStatement sql = query.getSql();
    // ANY queries name no table, so there is nothing to check.
    if (sql.getKind() == QueryKind.ANY)
    {
      return;
    }
    String table = sql.getTable();
    if (table.isBlank())
    {
      Message msg = Message.warn(sqlPath.add("table"))
              .text("No Table selected.");
      ctx.result().add(msg);
      return;
    }
    List<String> tables = configurator.getTableNames();
    // The configurator returns an empty list for an unknown database, a missing connection or an
    // adapter failure. An empty list is therefore reported as a load warning, not as an unknown
    // table.
    if (tables.isEmpty())
    {
      String dbName = configurator.getElement().getQuery().getDatabaseName();
      Message msg = Message.warn(sqlPath.add("table"))
              .text("Could not load tables for database '" + dbName + "', maybe connection was not successful.");
      ctx.result().add(msg);
    }
    else if (!tables.contains(table))
    {
      Message msg = Message.error(sqlPath.add("table"))
              .text("Table '" + table + "' is unknown.");
      ctx.result().add(msg);
    }
  }

  public void validateLotSize()
  {
    validate("lot size", configurator.getElement().getQuery().getLotSize(), queryPath.add("limit"));
  }

  public void validateStartIndex()
  {
    validate("start index", configurator.getElement().getQuery().getStartIndex(), queryPath.add("offset"));
  }

  /**
   * Requires a number result and labels messages, for example "Database lot size: {0}" for the
   * limit field.
   */
  private void validate(String what, IvyScriptExpression expression, Path where)
  {
    new IvyScriptInscriptionValidator(ctx, configurator.script)
            .withJson(where)
            .withRequiredReturnType(IIvyScriptClassRepository::getNumberClass)
            .withValidationText("Database " + what + ": {0}")
            .validateExpression(expression);
  }

  public void validateError()
  {
    // get() reads the configured exception. It must be among the available exceptions, or an error
    // names the missing target by its raw pid.
    IgnoreableExceptionConfig exception = configurator.exception.getConfig().get();
    if (!configurator.exception.getExceptions().contains(exception))
    {
      Message msg = Message.error("exceptionHandler")
              .text("Database error: target '" + exception.getTarget().getRawPid() + "' not existing.");
      ctx.result().add(msg);
    }
  }

  public void validateWriteColumns()
  {
    SqlStatement stmt = configurator.getElement().getQuery().getSql();
    // Only WRITE and UPDATE statements assign values to columns.
    if (!List.of(QueryKind.WRITE, QueryKind.UPDATE).contains(stmt.getKind()))
    {
      return;
    }
    Mappings fields = stmt.getFields();
    if (fields.isEmpty())
    {
      return;
    }
    // Collectors.toMap throws IllegalStateException if two columns share a name.
    Map<String, DbColumn> infos = configurator.getColumns().stream()
            .collect(Collectors.toMap(DbColumn::name, Function.identity()));
    // A field with no matching column gets null and is reported unknown. If no columns could be
    // loaded, every field is reported this way.
    fields.stream().forEach(field -> validateField(field, infos.get(field.getLeftSide())));
  }

  private void validateField(Mapping field, DbColumn column)
  {
    String columnName = field.getLeftSide();
    Path where = sqlPath.add("fields", columnName);
    if (column == null)
    {
      Message msg = Message.error(where)
              .text("Column '" + columnName + "' is unknown");
      ctx.result().add(msg);
      return;
    }
    IvyScriptInscriptionValidator validator = new IvyScriptInscriptionValidator(ctx, configurator.script)
            .withJson(where)
            .withValidationText("Database column " + columnName + ": {0}");
    IIvyScriptClassRepository classRepo = ctx.ivyScriptEngine().getClassRepository();
    // When the column type has no IvyScript class, the expression is still checked but no return
    // type is required.
    IIvyClass<?> type = column.type().ivyType(classRepo);
    if (type != null)
    {
      validator.withRequiredReturnType(type);
    }
    validator.validateExpression(field.getRightSide());
  }

  public void validateCondition()
  {
    SqlStatement sql = configurator.getElement().getQuery().getSql();
    String where = sql.getCondition();
    if (StringUtils.isBlank(where))
    {
      return;
    }
    try
    {
      // An unparsable condition gives one error and skips the macro script check below.
      MacroAwareConditionParser.parse(where);
    }
    catch (Exception ex)
    {
      Message msg = Message.error(sqlPath.add("condition"))
              .text("Database condition invalid: '" + where + "'");
      ctx.result().add(msg);
      return;
    }
    new IvyScriptInscriptionValidator(ctx, configurator.script).withJson(sqlPath.add("condition"))
            .withValidationText("Condition: {0}")
            .validateScriptsInMacro(where);
  }

}
