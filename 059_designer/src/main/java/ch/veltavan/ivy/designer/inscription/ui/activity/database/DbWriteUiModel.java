/*
 * Backs the field table of write queries, where each row pairs a column with a value that is
 * stored as the statement's field mappings. getEntries merges the stored mappings with the columns
 * of the current table, and setEntries stores the rows back. The table reloads when the table name
 * changes, is validated with validateWriteColumns, and receives the script model, which the read
 * model leaves null.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbFieldsTable;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbFieldsTableUiModel;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.FieldEntry;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryValidator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DbWriteUiModel
{
  private final DatabaseQueryConfigurator configurator;
  private final Database db;
  public final DbFieldsTableUiModel fields;

  public DbWriteUiModel(QueryTabUiModel parent)
  {
    this.configurator = parent.configurator;
    this.db = this.configurator.getElement();

    this.fields = createFieldTable();
    this.fields.dependsOnValueOf(parent.type.tableName);
    this.fields.withValidator(() -> parent
            .validator.validateWith(DatabaseQueryValidator::validateWriteColumns));
    parent.getTab().addChild(this.fields);
  }

  private DbFieldsTableUiModel createFieldTable()
  {
    return new DbFieldsTableUiModel(this::getEntries, this::setEntries, this.configurator.script);
  }

  private void setEntries(List<FieldEntry> entries)
  {
    var mappings = entries.stream()
            .filter(entry -> !entry.isEmpty())
            .map(entry -> new Mapping(entry.name, entry.value))
            .collect(Collectors.toList());
    var q = this.db.getQuery();
    var sql = q.getSql().setFields(new Mappings(mappings));
    this.db.setQuery(q.setSql(sql));
  }

  private List<FieldEntry> getEntries()
  {
    var columns = this.configurator.getColumns().stream()
            .collect(Collectors.toMap(c -> c.name(), Function.identity()));

    var entries = this.db.getQuery().getSql().getFields().asList().stream()
            .map(mapping -> new FieldEntry(mapping.getLeftSide(), mapping.getRightSide()))
            .map(entry -> {
              // Removing the matched column keeps it from being appended again below. A mapping
              // whose name matches no column stays without a column type.
              var colInfo = columns.remove(entry.name);
              if (colInfo != null)
              {
                entry = entry.setColumnType(colInfo);
              }
              return entry;
            })
            .collect(Collectors.toList());

    // The remaining columns are appended with empty values after the stored mappings, in the map's
    // iteration order. For example, columns ID, NAME and AGE with one mapping for NAME give NAME
    // first, then ID and AGE.
    var cols = columns.values().stream()
      .map(col -> new FieldEntry(col.name(), "").setColumnType(col))
      .collect(Collectors.toList());
    entries.addAll(cols);
   
    return entries;
  }

  public void bindTo(DbFieldsTable ui)
  {
    DbFieldsTable.DbTableBinder.bind(this.fields, ui);
  }
}
