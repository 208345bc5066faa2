/*
 * Maps rows of IWA_SignalEventData to SignalEventDataData objects for the base persistence class.
 * The table has a BIGINT primary key, SignalEventId, and a BLOB column, SignalData, flagged
 * LARGE_OBJECT. Only the key travels through the three overrides. Reading builds the object from
 * the key alone, updating binds only the key, and inserting binds the key plus a zero-length byte
 * array for SignalData. This class therefore neither reads the blob content into the object nor
 * writes it from the object.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;

import java.util.Arrays;

/**
 * Database persistence class for SignalEventDataData class.
 */
public class DbSignalEventDataData extends ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService<ch.veltavan.ivy.workflow.internal.data.SignalEventDataData> {

    /**
     * Name of the database table.
     */
    public final static String TABLENAME = "IWA_SignalEventData";

    /**
     * Same text as COLUMN_NAME_SIGNAL_EVENT_ID, the constant the read path uses; they name one
     * column and must stay equal.
     */
    private static final String PRIMARY_KEY_COLUMN_NAME = "SignalEventId";

    /**
     * Primary key column name.
     */
    public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

    private static final String COLUMN_NAME_SIGNAL_EVENT_ID = "SignalEventId";
    /**
     * Database table column for signalEventId property
     */
    public final static ColumnName COLUMN_SIGNAL_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_EVENT_ID);

    private static final String COLUMN_NAME_SIGNAL_DATA = "SignalData";
    /**
     * Database table column for signalData property
     */
    public final static ColumnName COLUMN_SIGNAL_DATA = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_DATA);

    /**
     * Creates a new instance.
     * @param database the database persistency service.
     */
    public DbSignalEventDataData(ch.veltavan.ivy.persistence.db.DatabasePersistencyService database) {
        super(database,ch.veltavan.ivy.workflow.internal.data.SignalEventDataData.class, new ch.veltavan.ivy.persistence.restricted.db.meta.Table(TABLENAME, ch.veltavan.ivy.persistence.restricted.db.meta.KeyType.LONG, Arrays.asList(new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn[] {new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(PRIMARY_KEY_COLUMN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SIGNAL_DATA, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BLOB, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.LARGE_OBJECT})})));
    }

    @Override
    protected ch.veltavan.ivy.workflow.internal.data.SignalEventDataData createObjectFromResultSet(java.sql.ResultSet result) throws ch.veltavan.ivy.persistence.PersistencyException, java.sql.SQLException {
        // Only the key is read; SignalData is not fetched, so the resulting object carries no blob
        // content from this row.
        return new ch.veltavan.ivy.workflow.internal.data.SignalEventDataData(database.getLong(result, COLUMN_NAME_SIGNAL_EVENT_ID));
    }

    @Override
    protected void writeDataToUpdateStatement(ch.veltavan.ivy.workflow.internal.data.SignalEventDataData data, java.sql.PreparedStatement stmt) {
        // The key at index 1 is the only parameter bound; no SignalData value is supplied on
        // update.
        database.setLong(stmt, 1, data.getSignalEventId(), PRIMARY_KEY_COLUMN);
    }

    @Override
    protected void writeDataToInsertStatement(ch.veltavan.ivy.workflow.internal.data.SignalEventDataData data, java.sql.PreparedStatement stmt) {

        database.setLong(stmt, 1, data.getSignalEventId(), PRIMARY_KEY_COLUMN);
        // Inserts a zero-length array as the initial SignalData value, so a new row starts with an
        // empty blob and no content taken from the data object.
        database.setBlob(stmt, 2, new byte[0], false, COLUMN_SIGNAL_DATA);
    }
}
