/*
 * Maps rows of the IWA_CaseCustomTimestampField table to CaseCustomTimestampFieldData objects and
 * back. It has the same layout as the text-field mapper, but its Value column is DATETIME instead
 * of CLOB. The constructor describes the table to the base persistence class: long key type,
 * BIGINT primary key, BIGINT CaseId as parent key, VARCHAR Name and DATETIME Value. Rows are read
 * by column name in createObjectFromResultSet. The write methods bind statement parameters by
 * position, so their numbering is tied to the statement the base class prepares.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTimestampFieldData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * DB access for IWA_CaseCustomTimestampField
 */
public class DbCaseCustomTimestampFieldData extends DatabaseTableClassPersistencyService<CaseCustomTimestampFieldData> {
	public static final String TABLENAME = "IWA_CaseCustomTimestampField";
	private static final String PRIMARY_KEY_COLUMN_NAME = "CaseCustomTimestampFieldId"; //$NON-NLS-1$
	public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
	private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId"; //$NON-NLS-1$
	public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

	/**
	 * Holds the same string as PRIMARY_KEY_COLUMN_NAME, so both ColumnName constants denote the
	 * CaseCustomTimestampFieldId column.
	 */
	private static final String COLUMN_NAME_CASE_CUSTOM_TIMESTAMP_FIELD_ID = "CaseCustomTimestampFieldId"; //$NON-NLS-1$
	public static final ColumnName COLUMN_CASE_CUSTOM_TIMESTAMP_FIELD_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_CUSTOM_TIMESTAMP_FIELD_ID);
	private static final String COLUMN_NAME_CASE_ID = "CaseId"; //$NON-NLS-1$
	public static final ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
	private static final String COLUMN_NAME_NAME = "Name"; //$NON-NLS-1$
	public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
	private static final String COLUMN_NAME_VALUE = "Value"; //$NON-NLS-1$
	public static final ColumnName COLUMN_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_VALUE);
	
	/**
	 * The insert binds parameters in this column order: key, CaseId, Name, Value.
	 */
	public DbCaseCustomTimestampFieldData(DatabasePersistencyService database) {
		super(database, CaseCustomTimestampFieldData.class, 
			new Table(TABLENAME, KeyType.LONG, 
				Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
					new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
					new TableColumn(COLUMN_NAME, Type.VARCHAR),
					new TableColumn(COLUMN_VALUE, Type.DATETIME)
			)));
	}
	
	@Override
	@SuppressWarnings("nls")
	protected CaseCustomTimestampFieldData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException {
		// Value is read through getDate with its single flag false, matching the false passed to
		// setDate when writing. The argument order must follow the CaseCustomTimestampFieldData
		// constructor, which takes the row's own id before CaseId.
		return new CaseCustomTimestampFieldData(
			database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
			database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
			database.getString(result, COLUMN_NAME_NAME, false, false),
			database.getDate(result, COLUMN_NAME_VALUE, false)
		);
	}

	@Override
	protected void writeDataToUpdateStatement(CaseCustomTimestampFieldData data, PreparedStatement stmt) {
		// For the update, the key goes last at position 4, after CaseId, Name and Value at 1 to 3.
		// In the insert every value column moves up one; for example, Value goes from 3 here to 4
		// there.
		database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
		database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
		database.setDate(stmt, 3, data.getValue(), false, COLUMN_VALUE);
		database.setLong(stmt, 4, data.getCaseCustomTimestampFieldId(), PRIMARY_KEY_COLUMN);
	}

	@Override
	protected void writeDataToInsertStatement(CaseCustomTimestampFieldData data, PreparedStatement stmt) {
		// The primary key is bound first here, unlike in the update, where it is last.
		database.setLong(stmt, 1, data.getCaseCustomTimestampFieldId(), PRIMARY_KEY_COLUMN);
		database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
		database.setString(stmt, 3, data.getName(), false, false, false, 200, COLUMN_NAME);
		database.setDate(stmt, 4, data.getValue(), false, COLUMN_VALUE);		
	}
}
