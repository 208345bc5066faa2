package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;

import java.util.EnumSet;
import java.util.List;

public interface IEntityClassField extends IDataClassField {

	void setDatabaseFieldName(String databaseFieldName);

	/**
	 * A blank value means the column is named after the field.
	 */
	String getDatabaseFieldName();

	EntityClassFieldAssociation getAssociation();

	void setAssociation(EntityClassFieldAssociation newAssociation);

	EnumSet<IvyScriptFieldInfo.IvyScriptFieldCascadeType> getCascadeTypes();

	void setCascadeTypes(EnumSet<IvyScriptFieldInfo.IvyScriptFieldCascadeType> newCascadeTypes);

	/**
	 * True when the field has the cascade types that an entity class field gets by default: PERSIST and MERGE.
	 */
	default boolean isDefaultCascadeTypes()
	{
		return EnumSet.of(IvyScriptFieldInfo.IvyScriptFieldCascadeType.PERSIST, IvyScriptFieldInfo.IvyScriptFieldCascadeType.MERGE)
				.equals(getCascadeTypes());
	}

	/**
	 * A blank value means the default length "255" or precision and scale "19,2" applies.
	 */
	String getDatabaseFieldLength();

	void setDatabaseFieldLength(String databaseFieldLength);

	/**
	 * @return valid value
	 */
	String getMappedByFieldName();

	void setMappedByFieldName(String mappedBy);

	/**
	 * @return the removeOrphans
	 */
	boolean removeOrphans();

	/**
	 * @param removeOrphans the removeOrphans to set
	 */
	void setRemoveOrphans(boolean removeOrphans);

	/**
	 * @param annotation to add
	 */
	void addAnnotation(DataClassAnnotation annotation);

	/**
	 * @return all {@link DataClassAnnotation} contained by this field
	 */
	List<DataClassAnnotation> getAnnotations();

}
