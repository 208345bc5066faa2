/*
 * Keeps one data class resource in memory as an IvyScriptClassInfo and routes edits through it.
 * The constructor derives the qualified name from the resource path. load replaces classInfo with
 * the parsed file model and remembers the file's line separator and format version; write
 * serializes classInfo back using that separator. Most mutators compare against the current value
 * and call setChanged only on a real change, though setName, setNamespace, setGenerateRepo and the
 * entity flag setter never call it. DataClassField objects are views built on demand over the
 * shared IvyScriptFieldInfo entries, so edits made through them land directly in classInfo.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.DataClassSerializer;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassInfoMapper;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.util.serialization.SerializationUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;

public class DataClass extends AbstractSavableResourceDataModel implements IDataClassDataModel
{

  /**
   * Holds the name, fields, annotations and entity settings. load and setClassInfo replace it as a
   * whole, so DataClassField views created earlier keep pointing at the old field objects.
   */
  private IvyScriptClassInfo classInfo;
  /**
   * Starts as the platform separator. load overwrites it with the separator detected in the file
   * bytes, so write reproduces the file's line endings.
   */
  private String lineSeparator = System.lineSeparator();
  /**
   * Null until load or write runs. load takes it from the file and write sets it to
   * DataClassVersion.LATEST.
   */
  private JsonVersion version;
  /**
   * Changed only through setIsPersistable.
   */
  private boolean isPersistable = true;

  DataClass(IDataModelStorage storage, DataClassManager provider)
  {
    this(storage, provider, false);
  }

  DataClass(IDataModelStorage storage, DataClassManager provider, boolean isEntityClass)
  {
    super(storage, provider);
    // Drops the first path segment and joins the rest with dots. For example, segments dataclass,
    // com, acme, Order.<ext> give com.acme.Order.<ext>, and the next line strips the extension.
    String fqn = Arrays.stream(storage.projectRelativePath().segments())
            .skip(1)
            .collect(Collectors.joining("."));
    fqn = DataClassFileExtensions.removeDataClassFileExtension(fqn);
    classInfo = new IvyScriptClassInfo(fqn);
    // A later load replaces classInfo, and from then on the entity flag comes from the file's
    // model.
    classInfo.setEntityClass(isEntityClass);
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    byte[] bytes;
    try
    {
      // The whole stream is buffered because the bytes are used twice: once to detect the line
      // feed and once to parse.
      bytes = in.readAllBytes();
    }
    catch (IOException ex)
    {
      // A read failure becomes a checked exception named after the path-derived class name, and
      // classInfo and version stay as they were.
      throw new ResourceDataModelException("Could not load data class '" + classInfo.getName() + "'", ex);
    }

      String lineFeed = SerializationUtil.evalLineFeed(bytes);
      // When no separator can be detected, the previous value is kept.
      if (lineFeed != null)
      {
        lineSeparator = lineFeed;
      }

      DataClassSerializer.Result loaded;

      try (var wrapped = new ByteArrayInputStream(bytes))
      {
        loaded = DataClassSerializer.load(wrapped);
      }
      catch (IOException ex)
      {
        // Unlike read failures, parse failures are wrapped unchecked. classInfo and version are
        // still left untouched, because they are assigned only after a successful parse.
        throw new RuntimeException("Failed to load data class model '" + getName() + "'", ex);
      }

      version = loaded.version();
      classInfo = IvyScriptClassInfoMapper.toIvyScriptClassInfo(loaded.model());
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    DataClassSerializer.write(out, IvyScriptClassInfoMapper.toDataClassModel(classInfo), lineSeparator);
    // Assigned only after the serializer returns, so a write that throws leaves the version
    // unchanged.
    version = DataClassVersion.LATEST;
  }

  @Override
  public String getClassComment()
  {
    return classInfo.getClassComment();
  }

  @Override
  public void setClassComment(String classComment)
  {
    // Calls equals on the argument, so classComment must not be null. An identical comment
    // produces no change event.
    if (classComment.equals(classInfo.getClassComment()))
    {
      return;
    }
    classInfo.setClassComment(classComment);
    setChanged(this);
  }

  @Override
  public List<? extends DataClassField> getFields()
  {
    // Each call builds fresh wrappers. Changing the returned list has no effect on the class, but
    // editing a wrapper does.
    List<DataClassField> fields = new ArrayList<DataClassField>(classInfo.getFields().size());
    for (IvyScriptFieldInfo field : classInfo.getFields())
    {
      fields.add(new DataClassField(this, field));
    }
    return fields;
  }

  @Override
  public IDataClassField getField(String fieldName)
  {
    // Linear, case-sensitive search that returns the first match, or null when no field has that
    // name.
    for (IvyScriptFieldInfo field : classInfo.getFields())
    {
      if (field.getName().equals(fieldName))
      {
        return new DataClassField(this, field);
      }
    }
    return null;
  }

  @Override
  public String getName()
  {
    return classInfo.getName();
  }

  @Override
  public String getSimpleName()
  {
    return classInfo.getSimpleName();
  }

  @Override
  public String toString()
  {
    return classInfo.toString();
  }
  
  public void setNamespace(String namespace)
  {
    classInfo.setNamespace(namespace);
  }

  @Override
  public String getNamespace()
  {
    return classInfo.getNamespace();
  }

  @Override
  public IEntityClassField addField(String fieldName, String fieldType)
  {
    IvyScriptFieldInfo fieldInfo = new IvyScriptFieldInfo(fieldName, fieldType);

    // New entity fields start with every modifier whose isDefaultEnabled is true. Non-entity
    // fields start with none.
    if (isEntityClass())
    {
      for (IvyScriptFieldModifier modifier : IvyScriptFieldModifier.values())
      {
        if (modifier.isDefaultEnabled())
        {
          fieldInfo.addModifier(modifier);
        }
      }
    }

    var field = new DataClassField(this, fieldInfo);
    // Appended at the end without checking for an existing name. Of the code shown, only
    // DataClassField.setName rejects duplicates.
    classInfo.addField(fieldInfo);
    setChanged(this);
    return field;
  }

  /**
   * Removes the data class field from the class
   *
   * If the field does not exist in the class, the removal will be skipped.
   *
   * @param field
   */
  @Override
  public void removeField(IDataClassField field)
  {
    // The argument must be a DataClassField, otherwise the cast throws. A field whose info is not
    // in this class's list is ignored and raises no change event.
    if (classInfo.getFields().contains(((DataClassField) field).getFieldInfo()))
    {
      classInfo.removeField(((DataClassField) field).getFieldInfo());
      setChanged(this);
    }
  }

  /**
   * Sorts the data class fields by their name.
   *
   * @return if the fields order has changed.
   */
  @Override
  public boolean sortFields()
  {
    // The copy keeps the old order, because the next lines sort the list that getFields returns in
    // place. fieldUp and fieldDown mutate the same list.
    ArrayList<IvyScriptFieldInfo> fieldsOld = new ArrayList<>(classInfo.getFields());

    if (fieldsOld.isEmpty())
    {
      return false;
    }

    ArrayList<IvyScriptFieldInfo> fieldsNew = classInfo.getFields();

    // Names are compared trimmed and case-insensitively, and blank names sort last. For example,
    // "b", "", "A" becomes "A", "b", "". Collections.sort is stable, so equal names keep their
    // relative order.
    Collections.sort(fieldsNew, (IvyScriptFieldInfo fieldInfo1, IvyScriptFieldInfo fieldInfo2) ->
    {
      String name1 = fieldInfo1.getName().trim();
      String name2 = fieldInfo2.getName().trim();

      if (name1.length() == 0)
      {
        if (name2.length() == 0)
        {
          return 0;
        }
        return 1;
      }
      else if (name2.length() == 0)
      {
        return -1;
      }

      return name1.compareToIgnoreCase(name2);
    });

    // Element-wise comparison, so a list that was already sorted yields false and raises no change
    // event.
    if (!fieldsOld.equals(fieldsNew))
    {
      setChanged(this);
      return true;
    }
    return false;
  }

  /**
   * Moves all elements in the parameter array by one place towards the start of the class
   * fields array.
   *
   * @param indices
   * @return true if the selection changed
   */
  @Override
  public boolean fieldUp(int[] indices)
  {
    if (indices.length == 0)
    {
      return false;
    }
    // Sorts the caller's array in place. Every index must be within the field list, or the swap
    // throws.
    Arrays.sort(indices);

    // If any selected field is already first, nothing moves at all.
    if (indices[0] == 0)
    {
      return false;
    }

    ArrayList<IvyScriptFieldInfo> fields = classInfo.getFields();
    // Ascending order keeps adjacent selections together. With a, b, c, d and indices 2, 3, the
    // swaps (2,1) and (3,2) give a, c, d, b, so c and d now sit at 1 and 2.
    for (int index : indices)
    {
      switchElements(fields, index, index - 1);
    }
    setChanged(this);
    return true;
  }

  /**
   * Moves all elements in the parameter array by one place towards the end of the class fields
   * array.
   *
   * @param indices
   * @return true if the selection changed
   */
  @Override
  public boolean fieldDown(int[] indices)
  {
    if (indices.length == 0)
    {
      return false;
    }
    Arrays.sort(indices);

    ArrayList<IvyScriptFieldInfo> fields = classInfo.getFields();
    // If any selected field is already last, nothing moves at all.
    if (indices[indices.length - 1] == fields.size() - 1)
    {
      return false;
    }

    // Descending order keeps adjacent selections together. With a, b, c, d and indices 0, 1, the
    // swaps (1,2) and (0,1) give c, a, b, d.
    for (int i = indices.length - 1; i >= 0; i--)
    {
      switchElements(fields, indices[i], indices[i] + 1);
    }
    setChanged(this);
    return true;
  }

  private static <T> void switchElements(List<T> list, int index1, int index2)
  {
    T element = list.get(index1);
    list.set(index1, list.get(index2));
    list.set(index2, element);
  }

  @Override
  public void setName(String newClassName)
  {
    // Splits at the last dot, so com.acme.Order gives Order and com.acme, and a name without a dot
    // gives an empty namespace. No change event is raised.
    String simpleName = ClassUtils.getShortClassName(newClassName);
    String namespace = ClassUtils.getPackageName(newClassName);
    classInfo.setSimpleName(simpleName);
    classInfo.setNamespace(namespace);
  }

  @Override
  public DataClassManager getDataClassManager()
  {
    return (DataClassManager) getProvider();
  }

  @Override
  public boolean hasValidNamespace()
  {
    // Uses the parent folder path minus its first segment. For example, dataclass/com/acme gives
    // com.acme, which must equal the stored namespace exactly.
    var resourceNamespace = Arrays.stream(resource().parent().path().segments())
            .skip(1)
            .collect(Collectors.joining("."));
    return resourceNamespace.equals(getNamespace());
  }

  public void isEntityClass(boolean isEntityClass)
  {
    classInfo.setEntityClass(isEntityClass);
  }
  
  @Override
  public boolean isEntityClass()
  {
    return classInfo.isEntityClass();
  }

  @Override
  public String getDatabaseTableName()
  {
    return classInfo.getTableName();
  }

  @Override
  public void setDatabaseTableName(String tableName)
  {
    // getTableName must not return null. An equal name raises no change event.
    if (!classInfo.getTableName().equals(tableName))
    {
      classInfo.setTableName(tableName);
      setChanged(this);
    }
  }

  @Override
  public boolean hasAnnotation(DataClassAnnotation annotation)
  {
    return classInfo.getAnnotations().contains(annotation);
  }

  @Override
  public void addAnnotation(DataClassAnnotation annotation)
  {
    // The guard keeps the annotation list free of duplicates and skips change events for no-ops.
    // removeAnnotation mirrors this.
    if (!hasAnnotation(annotation))
    {
      classInfo.addAnnotation(annotation);
      setChanged(this);
    }
  }

  @Override
  public void removeAnnotation(DataClassAnnotation annotation)
  {
    if (hasAnnotation(annotation))
    {
      classInfo.removeAnnotation(annotation);
      setChanged(this);
    }
  }

  @Override
  public List<DataClassAnnotation> getAnnotations()
  {
    return classInfo.getAnnotations();
  }

  @Override
  public void setAnnotations(List<DataClassAnnotation> annotations)
  {
    classInfo.setAnnotations(annotations);
    // Marks the class changed even when the list is identical.
    setChanged(this);
  }
  
  public void setGenerateRepo(boolean generateRepo)
  {
    classInfo.setGenerateRepo(generateRepo);
  }
  
  public boolean doGenerateRepo()
  {
    return classInfo.doGenerateRepo();
  }

  @Override
  public IvyScriptClassInfo getClassInfo()
  {
    return classInfo;
  }

  @Override
  public void setClassInfo(IvyScriptClassInfo classInfo)
  {
    this.classInfo = classInfo;
    // Marks the class changed unconditionally.
    setChanged(true);
  }

  public JsonVersion getJsonVersion()
  {
    return version;
  }

  @Override
  public boolean isPersistable()
  {
    return this.isPersistable;
  }

  @Override
  public void setIsPersistable(boolean isPersistable)
  {
    if (this.isPersistable == isPersistable)
    {
      return;
    }
    this.isPersistable = isPersistable;
    // A real change triggers refresh only when the resource exists. Otherwise the flag is just
    // stored.
    if (existsResource())
    {
      refresh();
    }
  }

}
