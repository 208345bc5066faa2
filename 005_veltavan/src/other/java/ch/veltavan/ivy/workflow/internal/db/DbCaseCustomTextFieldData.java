/*
 * Maps rows of the IWA_CaseCustomTextField table to CaseCustomTextFieldData objects and back. The
 * constructor gives the base persistence class a table description with a long key type, a BIGINT
 * primary key, a BIGINT CaseId marked as parent key, a VARCHAR Name and a CLOB Value. The base
 * class calls createObjectFromResultSet to turn a row into an object, reading columns by name. It
 * calls the two write methods to bind a prepared statement's parameters by position, so their
 * numbering must match the statement it prepares.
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
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTextFieldData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbCaseCustomTextFieldData extends DatabaseTableClassPersistencyService<CaseCustomTextFieldData> {
	/**
	 * Table name that qualifies the Table description and every ColumnName below.
	 */
	public static final String TABLENAME = "IWA_CaseCustomTextField";
	private static final String PRIMARY_KEY_COLUMN_NAME = "CaseCustomTextFieldId"; //$NON-NLS-1$
	public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
	private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId"; //$NON-NLS-1$
	public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

	/**
	 * Holds the same string as PRIMARY_KEY_COLUMN_NAME, so both ColumnName constants refer to the
	 * CaseCustomTextFieldId column.
	 */
	private static final String COLUMN_NAME_CASE_CUSTOM_TEXT_FIELD_ID = "CaseCustomTextFieldId"; //$NON-NLS-1$
	public static final ColumnName COLUMN_CASE_CUSTOM_TEXT_FIELD_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_CUSTOM_TEXT_FIELD_ID);
	private static final String COLUMN_NAME_CASE_ID = "CaseId"; //$NON-NLS-1$
	public static final ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
	private static final String COLUMN_NAME_NAME = "Name"; //$NON-NLS-1$
	public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
	private static final String COLUMN_NAME_VALUE = "Value"; //$NON-NLS-1$
	public static final ColumnName COLUMN_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_VALUE);
	
	/**
	 * The order of this column list is the order the insert binds: key, CaseId, Name, Value.
	 */
	public DbCaseCustomTextFieldData(DatabasePersistencyService database) {
		super(database, CaseCustomTextFieldData.class, 
			new Table(TABLENAME, KeyType.LONG, 
				Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
					new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
					new TableColumn(COLUMN_NAME, Type.VARCHAR),
					new TableColumn(COLUMN_VALUE, Type.CLOB)
			)));
	}
	
	@Override
	@SuppressWarnings("nls")
	protected CaseCustomTextFieldData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException {
		// Values are read by column name, so their order in the result set does not matter. The
		// argument order must still follow the CaseCustomTextFieldData constructor, whose two
		// leading longs are the row's own id and then CaseId; swapping them would still compile.
		return new CaseCustomTextFieldData(
			database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
			database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
			database.getString(result, COLUMN_NAME_NAME, false, false),
			database.getClob(result, COLUMN_NAME_VALUE, false, false)
		);
	}

	@Override
	protected void writeDataToUpdateStatement(CaseCustomTextFieldData data, PreparedStatement stmt) {
		// Update binds the three value columns at positions 1 to 3 and the primary key last at 4,
		// while insert binds the key first; for example, Name sits at 2 here and at 3 in the
		// insert.
		database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
		database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
		// Value goes through setClob, matching the CLOB type in the table description and the
		// getClob used when reading.
		database.setClob(stmt, 3, data.getValue(), false, false, COLUMN_VALUE);
		database.setLong(stmt, 4, data.getCaseCustomTextFieldId(), PRIMARY_KEY_COLUMN);
	}

	@Override
	protected void writeDataToInsertStatement(CaseCustomTextFieldData data, PreparedStatement stmt) {
		// The primary key comes first here, unlike in the update, and the rest follow the
		// constructor's column list.
		database.setLong(stmt, 1, data.getCaseCustomTextFieldId(), PRIMARY_KEY_COLUMN);
		database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
		database.setString(stmt, 3, data.getName(), false, false, false, 200, COLUMN_NAME);
		database.setClob(stmt, 4, data.getValue(), false, false, COLUMN_VALUE);		
	}
}
