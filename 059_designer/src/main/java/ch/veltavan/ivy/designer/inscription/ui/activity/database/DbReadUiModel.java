/*
 * Backs the read-query part of the database tab: a select-all checkbox, a table for choosing
 * columns and an order-by table, each reading from and writing to the SqlStatement of the
 * element's query. Every write goes through modify, which passes the current statement to a
 * modifier and stores the returned statement back on the query. Both tables reload when the table
 * name in parent.type changes. The field table also follows the checkbox and is shown only while
 * select-all is off. bindTo must be called after construction to connect the models to the
 * widgets.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbFieldsTable;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbFieldsTableUiModel;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbOrderByTableUiModel;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.FieldEntry;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.OrderByEntry;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public class DbReadUiModel
{
  private final Database db;
  private final DatabaseQueryConfigurator configurator;

  private final UiCheckboxModel all;
  private final DbFieldsTableUiModel fields;
  public final DbOrderByTableUiModel sort;

  public DbReadUiModel(QueryTabUiModel parent)
  {
    this.configurator = parent.configurator;
    this.db = parent.configurator.getElement();

    // The checkbox is created before the field table because the field table declares a dependency
    // on it.
    this.all = createSelectAllCheckbox();
    parent.getTab().addChild(this.all);

    this.fields = createFieldTable();
    this.fields.dependsOnValueOf(parent.type.tableName);
    this.fields.dependsOnValueOf(this.all);
    this.fields.withVisibility(() -> !this.isSelectAll());
    parent.getTab().addChild(this.fields);

    this.sort = createSortModel();
    this.sort.dependsOnValueOf(parent.type.tableName);
    parent.getTab().addChild(this.sort);
  }

  public DbReadUiModel bindTo(DbReadComposite ui)
  {
    var binder = new IvySwtBinder();
    DbFieldsTable.DbTableBinder.bind(this.fields, ui.fields);
    binder.bind(this.all).to(ui.all);

    // On every value change the field table is excluded or included again, and the surrounding
    // expandable composite is reflowed so the freed or needed space is redistributed.
    this.all.addUiModelListener(event -> {
      if (event instanceof ValueChangeEvent)
      {
        hideFieldTable(ui);
        ExpandableCompositeUtil.reflow(ui);
      }
    });

    // Applies the current state once, because the listener only reacts to later changes.
    hideFieldTable(ui);
    return this;
  }

  private void hideFieldTable(DbReadComposite ui)
  {
    GridUtil.exclude(ui.fields, this.all.getChecked());
  }

  private UiCheckboxModel createSelectAllCheckbox()
  {
    Supplier<Boolean> get = () -> isSelectAll();
    // Checking stores SELECT_ALL as the select list. Unchecking stores an empty list, so the field
    // table then starts with no column ticked.
    Consumer<Boolean> set = selectAll -> modify(sql ->
      sql.setSelect(selectAll ? SqlStatement.SELECT_ALL : List.of()));
    return new IvyUiModelFactory().checkbox(get, set);
  }

  private boolean isSelectAll()
  {
    return SqlStatement.SELECT_ALL.equals(this.db.getQuery().getSql().getSelect());
  }

  private DbFieldsTableUiModel createFieldTable()
  {
    return new DbFieldsTableUiModel(this::getEntries, this::setEntries, null);
  }

  /**
   * Only ticked rows become the select list, in table order. For example, rows A (ticked), B and C
   * (ticked) store ["A", "C"].
   */
  private void setEntries(List<FieldEntry> entries)
  {
    var columns = entries.stream()
            .filter(FieldEntry::getSelect)
            .map(entry -> entry.name)
            .collect(Collectors.toList());
    this.modify(sql -> sql.setSelect(columns));
  }

  /**
   * Only the statement the modifier returns is kept, so a modifier must return the changed
   * statement.
   */
  private void modify(UnaryOperator<SqlStatement> modifier)
  {
    var q = this.db.getQuery();
    var sql = modifier.apply(q.getSql());
    this.db.setQuery(q.setSql(sql));
  }

  private List<FieldEntry> getEntries()
  {
    List<String> selected = this.db.getQuery().getSql().getSelect();
    // Builds one row per column of the configurator's current table and ticks the rows whose name
    // is in the stored select list. A stored name with no matching column gets no row.
    var entries = this.configurator.getColumns().stream()
            .map(col -> new FieldEntry(col.name(), "").setColumnType(col))
            .map(entry -> {
              entry.setSelect(selected.contains(entry.name));
              return entry;
            })
            .collect(Collectors.toList());
    return entries;
  }

  private DbOrderByTableUiModel createSortModel()
  {
    var model = new DbOrderByTableUiModel(this::getSortFields, this::setSortFields, this::getSortableColumnNames);
    model.withNewRowSupplier(OrderByEntry::new);
    return model;
  }
  
  
  private List<String> getSortableColumnNames()
  {
    return this.configurator.getColumns().stream()
            .map(DbColumn::name)
            .collect(Collectors.toList());
  }
  
  
  private List<OrderByEntry> getSortFields()
  {
    List<OrderBy> sorting = this.db.getQuery().getSql().getOrderBy();
    return sorting.stream()
            .map(by -> new OrderByEntry(by.getColumn(), by.getDirection()))
            .collect(Collectors.toList());
  }

  private void setSortFields(List<OrderByEntry> entries)
  {
    // Rows with an empty name are dropped, so a row that has no column chosen is not stored as an
    // order-by.
    List<OrderBy> sorting = entries.stream()
            .filter(entry -> !entry.name.isEmpty())
            .map(entry -> new OrderBy(entry.name, entry.getDirection()))
            .collect(Collectors.toList());
    this.modify(sql -> sql.setOrderBy(sorting));
  }

}
