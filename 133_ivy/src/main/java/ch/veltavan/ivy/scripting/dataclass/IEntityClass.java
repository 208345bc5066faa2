/*
 * Narrows a data class to one whose fields are entity fields, and adds a database table name.
 */
package ch.veltavan.ivy.scripting.dataclass;

import java.util.List;

public interface IEntityClass extends IDataClass {

	@Override
	List<? extends IEntityClassField> getFields();

	@Override
	IEntityClassField addField(String name, String type);

	String getDatabaseTableName();

	void setDatabaseTableName(String databaseTableName);

}
