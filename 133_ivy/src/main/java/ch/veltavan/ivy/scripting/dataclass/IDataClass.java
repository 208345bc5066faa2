package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClassManager;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;

import java.util.List;

/**
 * Editable model of a data class: its fields, name, namespace and annotations.
 */
public interface IDataClass extends ISavableResourceDataModel {
	/**
	 * Simple name used when a data class has no other name given.
	 */
	String DATACLASS_DEFAULT_SIMPLE_NAME = "Data"; //$NON-NLS-1$

	String getClassComment();

	void setClassComment(String comment);

	IDataClassField getField(String fieldName);

	List<? extends IDataClassField> getFields();

	IDataClassField addField(String name, String type);

	void removeField(IDataClassField field);

	String getName();

	void setName(String name);

	String getSimpleName();

	String getNamespace();

	boolean sortFields();

	boolean fieldUp(int[] indexes);

	boolean fieldDown(int[] indexes);

	List<String> getAllDataClassNames();

	DataClassManager getDataClassManager();

	boolean hasValidNamespace();

	/**
	 * True when this data class is an entity class, whose fields are then IEntityClassField.
	 */
	boolean isEntityClass();

	boolean hasAnnotation(DataClassAnnotation annotationString);

	void addAnnotation(DataClassAnnotation serializable);

	void removeAnnotation(DataClassAnnotation annotation);

	/**
	 * The annotation form of the data class editor: its full qualified name written with a leading '@'.
	 */
	default boolean hasAnnotation(Annotation annotation)
	{
		return hasAnnotation(new DataClassAnnotation("@" + annotation.getFullQualifiedName()));
	}

	default void addAnnotation(Annotation annotation)
	{
		addAnnotation(new DataClassAnnotation("@" + annotation.getFullQualifiedName()));
	}

	default void removeAnnotation(Annotation annotation)
	{
		removeAnnotation(new DataClassAnnotation("@" + annotation.getFullQualifiedName()));
	}

	List<DataClassAnnotation> getAnnotations();

	void setAnnotations(List<DataClassAnnotation> annotations);

	/**
	 * @return the IvyScript info about this class
	 */
	IvyScriptClassInfo getClassInfo();

	/**
	 * @param ivyScriptClassInfo to set
	 */
	void setClassInfo(IvyScriptClassInfo ivyScriptClassInfo);

	/**
	 * @return {@code true} if the IvyScript class info is persistable
	 */
	boolean isPersistable();

	/**
	 * @param toSet if the IvyScript class info is persistable
	 */
	void setIsPersistable(boolean toSet);

}
