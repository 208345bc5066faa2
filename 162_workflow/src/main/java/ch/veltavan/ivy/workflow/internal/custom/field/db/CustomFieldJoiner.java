package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import org.apache.commons.lang3.StringUtils;

public class CustomFieldJoiner
{
    private final PersistentQuery.Builder queryBuilder;

    public CustomFieldJoiner( PersistentQuery.Builder queryBuilder )
    {
        this.queryBuilder = queryBuilder;
    }

    /**
     * Returns the column which contains the value of the ICustomfield
     * @param customFieldTable the Custom field holding the value
     * @return the columnName of the column containing the value
     */
    public static ColumnName getValueColumn( CustomFieldTable customFieldTable )
    {
        return customFieldTable.valueColumn( );
    }

    /**
     * Left joins the custom field table on the custom field with the given name.
     * The field name is used both for the generated table alias and for the name criteria.
     *
     * @param customFieldTable the type of the custom field
     * @param fieldName the name of the custom field
     * @return the value column of this custom field under the generated table alias
     */
    public ColumnName joinAndReturnValueColumn( CustomFieldTable  customFieldTable, String fieldName)
    {
        // The field name serves as both the alias part and the name criterion, and no appendix is
        // used. Joining the same field twice therefore produces the same alias twice.
        return joinAndReturnValueColumn(customFieldTable, fieldName, fieldName, customFieldTable.parentTablePrimaryKeyColumn(), "");
    }

    /**
     * Inner joins the custom field table without a name criteria.
     * @param customFieldTable the type of the custom field
     * @return the value column of the custom field table
     */
    public ColumnName joinAnyAndReturnValueColumn( CustomFieldTable customFieldTable )
    {
        API.checkParameterNotNull(customFieldTable, "type");
        // There is no name criterion, so a parent row appears once per field row of this table.
        // Parents without any field are dropped by the inner join.
        queryBuilder.addColumn(customFieldTable.parentTablePrimaryKeyColumn())
                .innerJoin(customFieldTable.parentTablePrimaryKeyColumn(), customFieldTable.refIdColumn());
        return customFieldTable.valueColumn( );
    }

    /**
     *
     * @param customFieldTable the type of the custom field
     * @param legacyColumnName the name of the custom field used for the generated table alias
     * @param newFieldName the name of the custom field used in the table
     * @param parentTablePrimaryKeyColumn the column for the key in the table which references the custom field table
     * @param appendix an appendix to the generated alias
     * @return the value column of this custom field under the generated table alias
     */
    private ColumnName joinAndReturnValueColumn( CustomFieldTable customFieldTable, String legacyColumnName, String newFieldName, ColumnName parentTablePrimaryKeyColumn, String appendix)
    {
        API.checkParameterNotNull(customFieldTable, "type");
        API.checkParameterNotEmpty(legacyColumnName, "legacyColumName");
        API.checkParameterNotEmpty(newFieldName, "newFieldName");
        API.checkParameterNotNull(parentTablePrimaryKeyColumn, "parentTablePrimaryKeyColumn");

        // The alias is prefix + optional appendix + field name. For example, fieldName "customer"
        // yields an alias built from the table's prefix followed by "customer".
        String customFieldTableAlias = generateTableAliasFor( customFieldTable, legacyColumnName, appendix);
        ColumnName customFieldNameColumn = customFieldTable.nameColumn( ).withTableAlias( customFieldTableAlias );

        // The name criterion sits in the join condition, not in a WHERE clause. This keeps parents
        // without this field, whose value column is then null.
        PersistentFilter joinFilter =
                PersistentFilter.newBuilder()
                        .equal( parentTablePrimaryKeyColumn, customFieldTable.refIdColumn( ) )
                        .and( )
                        .equal(customFieldNameColumn, newFieldName )
                        .toFilter();
        // The joined table name is taken from the name column's table, and all column references
        // use the alias.
        Join join = new Join(Join.JOIN_MODE.LEFT_JOIN, customFieldTable.nameColumn().getTableName(), joinFilter.getFilter(), customFieldTableAlias);
        queryBuilder.join( join );

        return customFieldTable.valueColumn( ).withTableAlias( customFieldTableAlias );
    }


    private static String generateTableAliasFor( CustomFieldTable customFieldTable, String fieldName, String appendix )
    {
        TableAliasBuilder builder = new TableAliasBuilder().append( customFieldTable.tableAliasPrefix( ));
        // An empty or null appendix adds nothing to the alias.
        if (StringUtils.isNotEmpty(appendix))
        {
            builder = builder.append( appendix );
        }
        return builder.append( fieldName ).toTableAlias( );
    }


}
