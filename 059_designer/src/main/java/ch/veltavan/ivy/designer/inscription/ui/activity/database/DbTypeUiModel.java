/*
 * Holds the UI models for the query type: the query kind, the database name, the table name, and
 * two actions. One action picks a table from a search dialog and the other shows the SQL generated
 * for the current statement. Getters and setters read and write the element's query directly, and
 * statement changes go through modify. bindTo connects each model to a DbTypeComposite and sets
 * the shell supplier the actions use, so it must run before either action fires. The parent's
 * validator checks the database and table names.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.database.querydialog.SqlQueryDialog;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.action.DbTableSearchDialog;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryValidator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiActionModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class DbTypeUiModel
{
  public final UiComboModel<QueryKind> kind;
  public final UiComboModel<String> dbName;
  public final UiTextModel tableName;
  public final UiActionModel browseTables;
  public final UiActionModel execSql;
  /**
   * Assigned only in bindTo. Both actions call it to parent their dialogs.
   */
  private Supplier<Shell> shell;

  private final Database db;
  private final QueryTabUiModel parent;

  public DbTypeUiModel(QueryTabUiModel parent)
  {
    this.parent = parent;
    this.db = parent.configurator.getElement();
    this.kind = this.createKind();
    parent.getTab().addChild(this.kind);

    this.dbName = this.createDatabase();
    parent.getTab().addChild(this.dbName);
    this.tableName = this.createTable();
    parent.getTab().addChild(this.tableName);

    this.browseTables = new UiActionModel(() -> {
      var dialog = new DbTableSearchDialog(this.shell.get());
      // The dialog is created before setInput receives the configurator's table names.
      dialog.create();
      dialog.setInput(parent.configurator.getTableNames());

      if (dialog.open() == IDialogConstants.OK_ID)
      {
        // Setting the text through the model runs its setter, which writes the chosen table into
        // the statement.
        this.tableName.setText(dialog.getSelection());
      }
    });

    this.execSql = new UiActionModel(() -> {
      var dialog = new SqlQueryDialog(this.shell.get(), parent.configurator.getDbConfig());
      // A new generator is built on every click from the configurator's current script, project
      // and quoter.
      ExecutableSqlGenerator generator = new ExecutableSqlGenerator(parent.configurator);
      // Handed over as a supplier, so the SQL is generated from the query as it stands whenever
      // the dialog calls it.
      dialog.setQuery(() -> generator.evalRawSQL(db.getQuery().getSql()));
      dialog.open();
    });
  }

  public DbTypeUiModel bindTo(DbTypeComposite ui)
  {
    var binder = new IvySwtBinder();
    binder.bind(this.kind).to(ui.sqlVerb);
    binder.bind(this.dbName).to(ui.dbName);
    binder.bind(this.tableName).to(ui.tableName);

    binder.bind(this.browseTables).to(ui.tableBrowser);
    binder.bind(this.execSql).to(ui.sqlExecutor);
    this.shell= () -> ui.getShell(); // shell may change!
    return this;
  }

  private UiTextModel createTable()
  {
    Supplier<String> get = () -> this.db.getQuery().getSql().getTable();
    Consumer<String> set = newTable -> modify(sql -> sql.setTable(newTable));
    Supplier<ValidationState> validate = () -> this.parent.validator.validateWith(DatabaseQueryValidator::validateTableName);
    // Depends on dbName, so the table field refreshes when the database changes.
    return new UiTextModel(get, set).dependsOnValueOf(this.dbName).withValidator(validate);
  }

  private UiComboModel<String> createDatabase()
  {
    Supplier<String> get = () -> this.db.getQuery().getDatabaseName();
    // The database name belongs to the query rather than to the SQL statement, so this setter
    // bypasses modify.
    Consumer<String> set = newDb -> db.setQuery(db.getQuery().setDatabaseName(newDb));
    Supplier<ValidationState> validate = () -> this.parent.validator.validateWith(DatabaseQueryValidator::validateDbName);
    return new UiComboModel<String>(get, set, () -> this.parent.configurator.getDatabaseKeys())
            .withValidator(validate);
  }

  private UiComboModel<QueryKind> createKind()
  {
    Supplier<QueryKind> get = () -> this.db.getQuery().getSql().getKind();
    Consumer<QueryKind> set = newKind -> modify(sql -> sql.setKind(newKind));
    return new UiComboModel<QueryKind>(get, set, QueryKind.values())
            .withDefaultValue(QueryKind.READ);
  }

  /**
   * Same write-back pattern as the other models: only the statement returned by change is stored
   * on the query.
   */
  private void modify(UnaryOperator<SqlStatement> change)
  {
    DbQuery query = this.db.getQuery();
    var sql = change.apply(query.getSql());
    this.db.setQuery(query.setSql(sql));
  }

}
