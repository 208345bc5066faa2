/*
 * Holds the model behind the query tab. It creates sub-models for target type, free ANY statement,
 * read, write, condition and limits, each given this model, plus an error combo checked through a
 * DatabaseQueryValidator. When the query kind changes, the statement is carried across. Switching
 * to ANY turns the previous structured statement into raw SQL for the ANY editor and keeps it.
 * Switching from ANY back to another kind restores the kept statement under that kind.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.inscription.ui.activity.program.StaticExceptionModelFactory;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryValidator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.event.ValueChangeEvent;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.Optional;
import java.util.function.Supplier;

public class QueryTabUiModel extends UiModel<Database, DatabaseQueryConfigurator>
{
  public final DbTypeUiModel type;
  public final DbQueryAnyUiModel any;
  public final DbReadUiModel read;
  public final DbWriteUiModel write;
  public final DbConditionUiModel condition;
  public final DbLimitUiModel limits;
  public final UiComboModel<IgnoreableExceptionConfig> error;
  /**
   * Builds a DatabaseQueryValidator over the configurator for each result it is given.
   */
  final UiModelValidation<DatabaseQueryValidator> validator;
  /**
   * Last structured statement held before a switch to ANY; null until the first such switch and
   * never cleared afterwards.
   */
  private SqlStatement beforeAny;

  public QueryTabUiModel(DatabaseQueryConfigurator configurator)
  {
    super(configurator);
    this.validator = new UiModelValidation<>(result -> new DatabaseQueryValidator(configurator, result));
    this.type = new DbTypeUiModel(this);
    this.any = new DbQueryAnyUiModel(this);
    this.read = new DbReadUiModel(this);
    this.write = new DbWriteUiModel(this);
    this.condition = new DbConditionUiModel(this);
    this.limits = new DbLimitUiModel(this);
    // Registered after type and any exist, because the rescue writes into both.
    type.kind.addUiModelListener(evt -> {
      if (evt instanceof ValueChangeEvent)
      {
        rescueStmtToAnyQuery(((ValueChangeEvent) evt).getOldValue());
      }
    });

    this.error = createErrorModel();
    tab.addChild(error);
  }

  private UiComboModel<IgnoreableExceptionConfig> createErrorModel()
  {
    // The combo is validated only by the validator's error check.
    Supplier<ValidationState> validate = () -> validator.validateWith(DatabaseQueryValidator::validateError);
    return StaticExceptionModelFactory
            .create(configurator.exception)
            .withValidator(validate);
  }

  /**
   * on changing the query types, we rescue to any query statements content
   */
  private void rescueStmtToAnyQuery(Object oldValue)
  {
    // A null or non-QueryKind old value ends the method without any change.
    Optional<QueryKind> before = Optional.ofNullable(oldValue)
            .filter(QueryKind.class::isInstance).map(QueryKind.class::cast);
    if (before.isEmpty())
    {
      return;
    }
    var db = configurator.getElement();
    var query = db.getQuery();
    var stmt = query.getSql();
    // The element already carries the new kind here; setKind(before) gives the statement back
    // under the old kind. Example: READ to ANY gives the READ statement, which is turned into raw
    // SQL for the ANY editor and stored in beforeAny.
    if (stmt.getKind() == QueryKind.ANY)
    {
      SqlStatement previous = stmt.setKind(before.get());
      var raw = new AnySqlGenerator(configurator.getQuoter()).toAnySql(previous);
      any.query.setScript(raw);
      beforeAny = previous;
    }
    else if (beforeAny != null && before.get() == QueryKind.ANY)
    {
      // Example: ANY back to UPDATE with a kept READ statement: that statement is given kind
      // UPDATE, and the query returned by setSql is written back through setQuery.
      db.setQuery(query.setSql(beforeAny.setKind(stmt.getKind())));
      // Refreshes the table name from the restored statement.
      type.tableName.updateFromModel();
    }
  }
}
