/*
 * Describes the searchable index fields of a Data Class as enum constants, each pairing a display
 * name and help text with an index field name. Each constant builds its delegate field through
 * SearchFactory once, at construction, and every interface method forwards to that delegate.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

public enum DataClassSearchField implements ISearchableIndexField
{
	/**
	 * Only NAME passes a separate query index field name, so its queries target a different index
	 * field than the one it names for indexing.
	 */
	NAME ("Name and Path", "name", "uri_ci", "Enter the (qualified) name or parts of it to search for the corresponding Data Class."),
	DESCRIPTION ("Description", "description", "Enter keywords to search in the description of the Data Class"),
	FIELD_NAME ("Field Name", "fieldname", "Enter keywords to search for the names of this Data Classes fields"),
	FIELD_DESCRIPTION ("Field Description", "fielddescription", "Enter keywords to search in the descriptions of this Data Classes fields"),
	FIELD_TYPE ("Field Type", "fieldtype", "Enter keywords to search in the fully qualified data types of this Data Classes fields");

	/**
	 * Set once by whichever constructor matches the constant's argument count, and never
	 * reassigned.
	 */
	private ISearchableIndexField field;

	private DataClassSearchField(String name, String indexFieldName, String description)
	{
		this.field = SearchFactory.createSearchableIndexField(name, description, 
				true, indexFieldName);
	}

	private DataClassSearchField(String name, String indexFieldName, String queryIndexFieldName, String description)
	{
		this.field = SearchFactory.createSearchableIndexField(name, description, 
				true, indexFieldName, queryIndexFieldName);
	}

	@Override
	public String getName() {
		return field.getName();
	}
	
	@Override
	public boolean useWildcards() {
		return field.useWildcards();
	}

	@Override
	public String getIndexFieldName() {
		return field.getIndexFieldName();
	}

	@Override
	public String getQueryIndexFieldName() {
		return field.getQueryIndexFieldName();
	}

	@Override
	public String getDescription() {
		return field.getDescription();
	}
}
