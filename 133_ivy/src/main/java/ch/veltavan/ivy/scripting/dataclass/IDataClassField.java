/*
 * Describes one field of a data class: its name, type, comment and modifier set, plus validation
 * and a link back to its owning data class. Renaming can fail with ResourceDataModelException.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;
import java.util.Set;

public interface IDataClassField {

	String getComment();

	void setComment(String comment);

	String getName();

	void setName(String name) throws ResourceDataModelException;

	String getType();

	void setType(String type);

	void addModifier(DataClassFieldModifier modifier);

	void removeModifier(DataClassFieldModifier modifier);

	/**
	 * @param modifier
	 * @return {@code true} if set
	 */
	boolean hasModifier(DataClassFieldModifier modifier);

	List<DataClassFieldValidationResult> validate();

	Set<DataClassFieldModifier> getModifiers();

	IDataClass getDataClass();
}
