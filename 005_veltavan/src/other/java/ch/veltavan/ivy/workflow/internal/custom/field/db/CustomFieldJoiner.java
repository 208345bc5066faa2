/*
 * Adds custom-field tables to a query under construction so a custom field's value can serve as a
 * column. The named join adds a LEFT JOIN under a per-field table alias, matching both the parent
 * key and the field name. It returns the value column qualified with that alias. The any-join adds
 * an inner join on the parent key alone, with no name condition. Every join is applied to the
 * builder given at construction.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import org.apache.commons.lang3.StringUtils;

public class CustomFieldJoiner {

  private final PersistentQuery.Builder queryBuilder;

  public CustomFieldJoiner(PersistentQuery.Builder queryBuilder) {
    this.queryBuilder = queryBuilder;
  }

  /**
   * Returns the value column without a table alias, unlike the result of the named join.
   */
  public static ColumnName getValueColumn(CustomFieldTable customFieldTable) {
    return customFieldTable.valueColumn();
  }

  public ColumnName joinAndReturnValueColumn(CustomFieldTable customFieldTable, String fieldName) {
    // The field name serves both for the alias and for the join's name value; with an empty
    // appendix the alias is the table prefix followed by the field name.
    return joinAndReturnValueColumn(customFieldTable, fieldName, fieldName, customFieldTable.parentTablePrimaryKeyColumn(), "");
  }

  public ColumnName joinAnyAndReturnValueColumn(CustomFieldTable customFieldTable) {
    API.checkParameterNotNull(customFieldTable, "type");
    // Inner-joins on the parent key without a name filter, so a parent with several rows in this
    // table appears once per row; the returned value column carries no alias.
    queryBuilder
        .addColumn(customFieldTable.parentTablePrimaryKeyColumn())
        .innerJoin(customFieldTable.parentTablePrimaryKeyColumn(), customFieldTable.refIdColumn());
    return customFieldTable.valueColumn();
  }


  private ColumnName joinAndReturnValueColumn(CustomFieldTable customFieldTable, String legacyColumnName, String newFieldName,
          ColumnName parentTablePrimaryKeyColumn, String appendix) {
    API.checkParameterNotNull(customFieldTable, "type");
    API.checkParameterNotEmpty(legacyColumnName, "legacyColumName");
    API.checkParameterNotEmpty(newFieldName, "newFieldName");
    API.checkParameterNotNull(parentTablePrimaryKeyColumn, "parentTablePrimaryKeyColumn");

    // A per-field alias lets two different fields of the same table be joined side by side, each
    // with its own value column.
    String customFieldTableAlias = generateTableAliasFor(customFieldTable, legacyColumnName, appendix);
    ColumnName customFieldNameColumn = customFieldTable.nameColumn().withTableAlias(customFieldTableAlias);
    // The name condition sits in the join filter rather than a WHERE clause, so with the LEFT JOIN
    // a parent lacking this field still appears, with a null value column.
    PersistentFilter joinFilter = PersistentFilter.newBuilder()
            .equal(parentTablePrimaryKeyColumn, customFieldTable.refIdColumn())
            .and()
            .equal(customFieldNameColumn, newFieldName)
            .toFilter();
    // The physical table name is taken from the name column's table, and the join is registered
    // under the generated alias.
    Join join = new Join(Join.JOIN_MODE.LEFT_JOIN, customFieldTable.nameColumn().getTableName(), joinFilter.getFilter(), customFieldTableAlias);
    queryBuilder.join(join);

    return customFieldTable.valueColumn().withTableAlias(customFieldTableAlias);
  }

  private static String generateTableAliasFor(CustomFieldTable customFieldTable, String fieldName, String appendix) {
    TableAliasBuilder builder = new TableAliasBuilder().append(customFieldTable.tableAliasPrefix());
    // A null or empty appendix is skipped; a non-empty one is placed between the prefix and the
    // field name.
    if (StringUtils.isNotEmpty(appendix)) {
      builder = builder.append(appendix);
    }
    return builder.append(fieldName).toTableAlias();
  }
}
