/*
 * Connects the element's free-form query text and its quote flag to the any-query panel. Unlike
 * the condition model, it builds its own UiModelValidation around a DatabaseQueryValidator for the
 * configurator instead of using the parent's validator. Both models are registered on the parent's
 * tab, and both write through modify, which stores the edited AnyQuery as a new SqlStatement.any.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryValidator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.AnyQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class DbQueryAnyUiModel
{
  private final Database db;
  private DatabaseQueryConfigurator configurator;
  public final UiScriptEditorModel query;
  private final UiCheckboxModel quote;
  private final UiModelValidation<DatabaseQueryValidator> validator;

  public DbQueryAnyUiModel(QueryTabUiModel parent)
  {
    this.configurator = parent.configurator;
    this.db = configurator.getElement();
    // The factory lambda receives a result object and wraps it with the configurator in a
    // DatabaseQueryValidator; createSqlScript runs validateAnyQuery through this instance.
    this.validator = new UiModelValidation<>(result -> new DatabaseQueryValidator(configurator, result));
    this.query = createSqlScript();
    parent.getTab().addChild(query);
    this.quote = createQuoteCheck();
    parent.getTab().addChild(quote);
  }

  public DbQueryAnyUiModel bindTo(QueryTabComposite ui)
  {
    var binder = new IvySwtBinder();
    binder.bind(query).to(ui.any.script);
    ui.any.setConfigurator(configurator);
    binder.bind(quote).to(ui.any.quote);
    return this;
  }

  private UiScriptEditorModel createSqlScript()
  {
    // Reads the text from the element's current query on every call.
    Supplier<String> get = ()-> db.getQuery().getSql().getAny().getQuery();
    Consumer<String> set = (stmt)-> modify(any -> any.setQuery(stmt));
    Supplier<ValidationState> validate = ()-> validator.validateWith(DatabaseQueryValidator::validateAnyQuery);
    return new IvyUiModelFactory().macroEditor(get, set, configurator.script)
            .withValidator(validate);
  }

  /**
   * Each edit replaces the query's statement with SqlStatement.any built from the modified
   * AnyQuery rather than updating the previous statement object.
   */
  private void modify(UnaryOperator<AnyQuery> modifier)
  {
    DbQuery dbQuery = db.getQuery();
    AnyQuery any = dbQuery.getSql().getAny();
    any = modifier.apply(any);
    db.setQuery(dbQuery.setSql(SqlStatement.any(any)));
  }

  /**
   * The getter reads the flag from the current any query, and the setter goes through modify, so
   * the quote flag and the query text share one write path.
   */
  private UiCheckboxModel createQuoteCheck()
  {
    Supplier<Boolean> get = ()-> db.getQuery().getSql().getAny().doQuote();
    Consumer<Boolean> set = (doQuote)-> modify(any -> any.setQuote(doQuote));
    return new IvyUiModelFactory().checkbox(get, set);
  }

}
