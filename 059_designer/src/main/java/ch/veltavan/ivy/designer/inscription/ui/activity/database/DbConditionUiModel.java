/*
 * Connects a database element's SQL condition to the condition editor. The constructor takes the
 * configurator and the shared validator from the parent QueryTabUiModel and registers the
 * condition model as a child of the parent's tab. bindTo links that model to the composite's
 * script editor and hands the configurator to the composite for its column browser. Edits flow
 * through modify, which writes a changed SqlStatement back into the element's query.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryValidator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class DbConditionUiModel
{
  private final DatabaseQueryConfigurator configurator;
  private final Database db;
  private final UiScriptEditorModel condition;
  private final UiModelValidation<DatabaseQueryValidator> validator;

  public DbConditionUiModel(QueryTabUiModel parent)
  {
    this.configurator = parent.configurator;
    this.validator = parent.validator;
    this.db = configurator.getElement();
    this.condition = createSqlScript();
    parent.getTab().addChild(condition);
  }

  public DbConditionUiModel bindTo(DbConditionComposite ui)
  {
    var binder = new IvySwtBinder();
    binder.bind(condition).to(ui.script);
    ui.setConfigurator(configurator);
    return this;
  }

  public boolean isDefault()
  {
    return condition.isDefault();
  }

  private UiScriptEditorModel createSqlScript()
  {
    // The getter reads from the element's current query on every call, so it reflects edits made
    // through other models of the same element.
    Supplier<String> get = ()-> db.getQuery().getSql().getCondition();
    Consumer<String> set = where -> modify(sql -> sql.setCondition(where));
    // Validation uses the parent's shared validator and runs only the condition check.
    Supplier<ValidationState> validate = ()-> validator.validateWith(DatabaseQueryValidator::validateCondition);
    return new IvyUiModelFactory().macroEditor(get, set, configurator.script)
      .withValidator(validate);
  }

  /**
   * The modifier's return value, not the original statement, is what gets stored, and the DbQuery
   * returned by setSql is passed to db.setQuery, so the element ends up holding the updated query.
   */
  private void modify(UnaryOperator<SqlStatement> modifier)
  {
    DbQuery dbQuery = db.getQuery();
    SqlStatement stmt = dbQuery.getSql();
    stmt =  modifier.apply(stmt);
    db.setQuery(dbQuery.setSql(stmt));
  }


}
