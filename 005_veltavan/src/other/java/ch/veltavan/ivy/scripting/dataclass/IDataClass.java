package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClassManager;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;

import java.util.List;

/**
 * Interface of a DataModelEntry, which is the model for an IvyScript DataClass. It can create and remove fields,
 * also it contains fields of that data class
 */
public interface IDataClass extends ISavableResourceDataModel
{
  /**
   * Data-class default simple name: <b>Data</b> (see returned value by {@link #getSimpleName()})
   */
  static final String DATACLASS_DEFAULT_SIMPLE_NAME = "Data"; //$NON-NLS-1$

  public String getClassComment();

  public void setClassComment(String comment);

  public IDataClassField getField(String id);

  public List<? extends IDataClassField> getFields();

  public IDataClassField addField(String fieldName, String fieldType);

  public void removeField(IDataClassField field);

  public String getName();

  public void setName(String name);

  /**
   * For a default data class this is DATACLASS_DEFAULT_SIMPLE_NAME.
   */
  public String getSimpleName();

  public String getNamespace();

  public boolean sortFields();

  /**
   * The indexes point into the list returned by getFields().
   */
  public boolean fieldUp(int[] fieldIndexes);

  public boolean fieldDown(int[] fieldIndexes);

  /**
   * @return the DataClassManager that this dataClass belongs to.
   */
  public DataClassManager getDataClassManager();

  /**
   * @return Checks if the namespace of this data class is valid and understandable by a java compiler
   */
  public boolean hasValidNamespace();

  /**
   * Separate from isPersistable, which has its own setter.
   */
  public boolean isEntityClass();

  public boolean hasAnnotation(DataClassAnnotation annotation);

  public void addAnnotation(DataClassAnnotation annotation);

  public void removeAnnotation(DataClassAnnotation annotation);

  public List<DataClassAnnotation> getAnnotations();

  public void setAnnotations(List<DataClassAnnotation> annotations);

  public IvyScriptClassInfo getClassInfo();

  public void setClassInfo(IvyScriptClassInfo classInfo);

  public boolean isPersistable();

  public void setIsPersistable(boolean isPersistable);
}
