package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.IDatabaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Adapter to read database meta data.
 * IDatabaseAdapter
 */
abstract class DatabaseAdapter implements IDatabaseAdapter
{

	/**
	 * Set by initialize and replaced by useNewConnectionProxy; getConnection returns whichever was
	 * set last.
	 */
	protected Connection connection;

	/**
	 * Init the adapter object with a new database connection.
	 */
	protected void initialize(Connection _connection)
		throws SQLException
	{
		connection = _connection;
	}

	/**
	 * connection that is used on that adapter.
	 * 
	 * @return Die Verbindung zur Datenbank
	 */
	public Connection getConnection()
	{
		return connection;
	}

	public void useNewConnectionProxy(Connection _connection)
	{
		// Only swaps the connection; unlike initialize it throws nothing and runs no initialize
		// override.
		connection = _connection;
	}

	/**
	 * Normalize the type name.
	 * 
	 * @param typeId The type id.
	 * @param typeName The name which correpons to the id.
	 * 
	 * @return The type name.
	 */
	public abstract String convertTypeName(int typeId, String typeName);

	/**
	 * Normalize the type.
	 * 
	 * @param typeId The type id.
	 * @param typeName The name which correpons to the id.
	 * 
	 * @return The type id.
	 */
	public abstract int convertType(int typeId, String typeName);

	/**
	 * Return the schema pattern in the connection.
	 * 
	 * @return The SchemaPattern.
	 * @throws SQLException
	 */
	public abstract String getSchemaPattern()
		throws SQLException;

}
