/*
 * Holds one data class definition as an editable in-memory IvyScriptClassInfo. The name is first
 * derived from the storage path, and the whole class info is replaced by the deserialized model on
 * load. Most setters change the class info and call setChanged only when the value really differs,
 * so the savable base class can track unsaved edits. Fields are handed out as DataClassField
 * wrappers that write straight into the shared IvyScriptFieldInfo objects. load records the file's
 * line separator so that write reproduces it, and the isPersistable flag is passed to the
 * serializer in both directions.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.DataClassSerializer;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassInfoMapper;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.ivy.scripting.streamInOut.DefaultTypeAnalyser;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.serialization.SerializationUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.runtime.IPath;

public class DataClass extends AbstractSavableResourceDataModel implements IDataClassDataModel {
  private IvyScriptClassInfo classInfo;
  /**
   * Starts as the platform separator; load replaces it with the one detected in the file, so a
   * load-then-write round trip keeps the file's line endings.
   */
  private String lineSeparator = System.lineSeparator();
  /**
   * Format version of the file as read; null until load runs, and set to the latest version after
   * each successful write.
   */
  private JsonVersion version;
  /**
   * Given to the serializer on every load and write; it changes only through setIsPersistable.
   */
  private boolean isPersistable = true;

  DataClass(IDataModelStorage storage, DataClassManager provider) {
    this(storage, provider, false);
  }

  DataClass(IDataModelStorage storage, DataClassManager provider, boolean isEntityClass) {
    super(storage, provider);
    // The first two segments of the full path are dropped and the rest joined with dots, e.g.
    // /p/f/com/acme/Order plus the data class extension becomes com.acme.Order once the extension
    // is stripped.
    IPath path = storage.getFullPath().removeFirstSegments(2);
    String fqn = path.toString().replace('/', '.');
    fqn = DataClassFileExtensions.removeDataClassFileExtension(fqn);
    this.classInfo = new IvyScriptClassInfo(fqn);
    classInfo.setEntityClass(isEntityClass);
  }

  public void load(InputStream in) throws IOException, ResourceDataModelException {
    byte[] bytes;
    try {
     // The whole stream is buffered so the bytes can be scanned for the line feed first and then
     // parsed again from memory.
     bytes = in.readAllBytes();
    } catch (IOException ex) {
      throw new ResourceDataModelException("Could not load data class '" + classInfo.getName() + "'", ex);
    }
    // A null result means no line feed was detected, and the current separator is kept.
    var lineFeed = SerializationUtil.evalLineFeed(bytes);
    if (lineFeed != null) {
      lineSeparator = lineFeed;
    }
    DataClassSerializer.Result loaded;
    try (var byteIn = new ByteArrayInputStream(bytes)) {
      // A failure while parsing surfaces as an unchecked RuntimeException, unlike a read failure,
      // which becomes a ResourceDataModelException.
      loaded = DataClassSerializer.builder().isPersistable(isPersistable).build().load(byteIn);
    } catch (IOException ex) {
      throw new RuntimeException("Failed to load data class model '" + getName() + "'", ex);
    }
    this.version = loaded.version();
    // The class info is replaced wholesale, so DataClassField wrappers handed out before this call
    // still point at the old field-info objects.
    this.classInfo = IvyScriptClassInfoMapper.toIvyScriptClassInfo(loaded.model());
  }

  public void write(OutputStream out) throws IOException, ResourceDataModelException {
    DataClassSerializer.builder().isPersistable(isPersistable).build()
            .write(out, IvyScriptClassInfoMapper.toDataClassModel(classInfo), lineSeparator);
    version = DataClassVersion.LATEST;
  }

  @Override
  public String getClassComment() {
    return classInfo.getClassComment();
  }

  @Override
  public void setClassComment(String classComment) {
    // A null argument throws NullPointerException; setChanged fires only when the comment actually
    // differs.
    if (!classComment.equals(classInfo.getClassComment())) {
      classInfo.setClassComment(classComment);
      setChanged(this);
    }
  }

  @Override
  public List<? extends DataClassField> getFields() {
    // Each call builds fresh wrappers; two wrappers for the same field compare equal only because
    // DataClassField.equals checks the field-info instance.
    List<DataClassField> fields = new ArrayList<DataClassField>(classInfo.getFields().size());
    for (IvyScriptFieldInfo field : classInfo.getFields()) {
      fields.add(new DataClassField(this, field));
    }
    return fields;
  }

  @Override
  public IDataClassField getField(String fieldName) {
    // Linear, case-sensitive match on the name; the first hit is returned, and null if none
    // matches.
    for(IvyScriptFieldInfo field : classInfo.getFields()){
      if(field.getName().equals(fieldName)){
        return new DataClassField(this, field);
      }
    }
    return null;
  }

  @Override
  public String getName() {
    return classInfo.getName();
  }

  @Override
  public String getSimpleName() {
    return classInfo.getSimpleName();
  }

  @Override
  public String toString() {
    return classInfo.toString();
  }

  public void setNamespace(String namespace) {
    classInfo.setNamespace(namespace);
  }

  @Override
  public String getNamespace() {
    return classInfo.getNamespace();
  }

  @Override
  public IEntityClassField addField(String fieldName, String fieldType) {
    IvyScriptFieldInfo fieldInfo = new IvyScriptFieldInfo(fieldName, fieldType);
    // An entity class field gets every modifier that is enabled by default; for a non-entity class
    // no modifiers are added here.
    if (isEntityClass()) {
      for (IvyScriptFieldModifier modifier : IvyScriptFieldModifier.values()) {
        if (modifier.isDefaultEnabled()) {
          fieldInfo.addModifier(modifier);
        }
      }
    }
    DataClassField field = new DataClassField(this, fieldInfo);
    classInfo.addField(fieldInfo);
    setChanged(this);
    return field;
  }

  @Override
  public void removeField(IDataClassField field) {
    // The argument must be a DataClassField, or the cast throws ClassCastException; removing a
    // field that is not in the class does nothing.
    if (classInfo.getFields().contains(((DataClassField)field).getFieldInfo())) {
      classInfo.removeField(((DataClassField)field).getFieldInfo());
      setChanged(this);
    }
  }

  @Override
  public void setChanged(Object source) {
    super.setChanged(source);
  }

  @Override
  public List<String> getAllDataClassNames() {
    IProjectDataClassManager manager = (IProjectDataClassManager)getProvider().getProjectDataModelFor(project());
    return manager.getDataClassNames();
  }

  @Override
  public boolean sortFields() {
    // A copy of the old order is kept, because the sort below works in place on the live list and
    // the copy is needed to detect whether anything moved.
    ArrayList<IvyScriptFieldInfo> fieldsOld = new ArrayList<IvyScriptFieldInfo>(classInfo.getFields());
    if (fieldsOld.isEmpty()) {
      return false;
    }
    ArrayList<IvyScriptFieldInfo> fieldsNew = classInfo.getFields();
    // Names are trimmed; blank names go to the end and the rest sort case-insensitively, e.g.
    // ["b", " ", "A"] becomes ["A", "b", " "]. Collections.sort is stable, so ties keep their
    // previous order.
    Collections.sort(fieldsNew, (IvyScriptFieldInfo field1, IvyScriptFieldInfo field2) -> {
      String name1 = field1.getName().trim();
      String name2 = field2.getName().trim();
      if (name1.length() == 0) {
        return name2.length() == 0 ? 0 : 1;
      } else {
        return name2.length() == 0 ? -1 : name1.compareToIgnoreCase(name2);
      }
    });
    if (!fieldsOld.equals(fieldsNew)) {
      setChanged(this);
      return true;
    }
    return false;
  }

  @Override
  public boolean fieldUp(int[] indices) {
    if (indices.length == 0) {
      return false;
    }
    // Sorts the caller's array in place. Ascending order moves a selection up as a block: with
    // {1,2}, [a,b,c] becomes [b,a,c] after the first swap and then [b,c,a]. If index 0 is
    // selected, nothing moves.
    Arrays.sort(indices);
    if (indices[0] == 0) {
      return false;
    }
    ArrayList<IvyScriptFieldInfo> fields = classInfo.getFields();
    for (int index : indices) {
      switchElements(fields, index, index - 1);
    }
    setChanged(this);
    return true;
  }

  @Override
  public boolean fieldDown(int[] indices) {
    if (indices.length == 0) {
      return false;
    }
    Arrays.sort(indices);
    ArrayList<IvyScriptFieldInfo> fields = classInfo.getFields();
    // Refused when the last field is selected. Swapping from the highest index downward keeps a
    // block together: with {0,1}, [a,b,c] becomes [a,c,b] and then [c,a,b].
    if (indices[indices.length - 1] == (fields.size() - 1)) {
      return false;
    }
    for (int i = indices.length - 1; i >= 0; i--) {
      int index = indices[i];
      switchElements(fields, index, index + 1);
    }
    setChanged(this);
    return true;
  }

  /**
   * Swaps in place on the live list; an out-of-range index throws IndexOutOfBoundsException from
   * the list.
   */
  private static <T> void switchElements(List<T> list, int index1, int index2) {
    T element = list.get(index1);
    list.set(index1, list.get(index2));
    list.set(index2, element);
  }

  @Override
  public void setName(String newClassName) {
    // Splits at the last dot: "com.acme.Order" gives "Order" and "com.acme", and a name without a
    // dot gives an empty namespace.
    String simpleName = ClassUtils.getShortClassName(newClassName);
    String namespace = ClassUtils.getPackageName(newClassName);
    classInfo.setSimpleName(simpleName);
    classInfo.setNamespace(namespace);
  }

  @Override
  public DataClassManager getDataClassManager() {
    return (DataClassManager) this.getProvider();
  }

  @Override
  public ITypeAnalyser getTypeAnalyzer() {
    try {
      // The analyser asks the supplier for the project class loader once, when it is built.
      return new DefaultTypeAnalyser(() -> getDataClassManager().getProjectClassLoader(project()));
    } catch (ResourceDataModelException ex) {
      throw new RuntimeException("Could not access the project class loader.", ex);
    }
  }

  @Override
  public boolean hasValidNamespace() {
    // The parent folder's project-relative path loses its first segment and is joined with dots,
    // e.g. a resource in <root>/com/acme must have namespace com.acme.
    IPath dataClassFolderRelativePath = getResource().getParent().getProjectRelativePath().removeFirstSegments(1);
    String resourceNamespace = dataClassFolderRelativePath.toPortableString().replace('/', '.');
    return resourceNamespace.equals(getNamespace());
  }

  public void isEntityClass(boolean isEntityClass) {
    this.classInfo.setEntityClass(isEntityClass);
  }

  @Override
  public boolean isEntityClass() {
    return classInfo.isEntityClass();
  }

  @Override
  public String getDatabaseTableName() {
    return classInfo.getTableName();
  }

  @Override
  public void setDatabaseTableName(String tableName) {
    if (!classInfo.getTableName().equals(tableName)) {
      this.classInfo.setTableName(tableName);
      setChanged(this);
    }
  }

  @Override
  public boolean hasAnnotation(DataClassAnnotation annotation) {
    return this.classInfo.getAnnotations().contains(annotation);
  }

  @Override
  public void addAnnotation(DataClassAnnotation annotation) {
    // Adding an annotation that is already present is a no-op and reports no change.
    if (!hasAnnotation(annotation)) {
      this.classInfo.addAnnotation(annotation);
      setChanged(this);
    }
  }

  @Override
  public void removeAnnotation(DataClassAnnotation annotation) {
    // Removing an annotation that is absent is a no-op and reports no change.
    if (hasAnnotation(annotation)) {
      this.classInfo.removeAnnotation(annotation);
      setChanged(this);
    }
  }

  @Override
  public List<DataClassAnnotation> getAnnotations() {
    return this.classInfo.getAnnotations();
  }

  @Override
  public void setAnnotations(List<DataClassAnnotation> annotations) {
    // Unlike add and remove, this always reports a change, even for an identical list.
    this.classInfo.setAnnotations(annotations);
    setChanged(this);
  }

  public void setGenerateRepo(boolean generateRepo) {
    classInfo.setGenerateRepo(generateRepo);
  }

  public boolean doGenerateRepo() {
    return this.classInfo.doGenerateRepo();
  }

  @Override
  public IvyScriptClassInfo getClassInfo() {
    return this.classInfo;
  }

  @Override
  public void setClassInfo(IvyScriptClassInfo classInfo) {
    this.classInfo = classInfo;
    // Replaces the whole model and reports a change with the Boolean true as its source.
    setChanged(true);
  }

  public JsonVersion getJsonVersion() {
    return version;
  }

  @Override
  public boolean isPersistable() {
    return this.isPersistable;
  }

  @Override
  public void setIsPersistable(boolean isPersistable) {
    // Ignored when the value is unchanged or outside design time; an existing resource is then
    // refreshed so that the new flag can take effect.
    if (this.isPersistable == isPersistable || !isDesignTime()) {
      return;
    }
    this.isPersistable = isPersistable;
    if (existsResource()) {
      this.refresh();
    }
  }

  private boolean isDesignTime() {
    // Design time means dev mode in the current security context.
    var securityContext = ISecurityContext.current();
    if (securityContext == null) { // no security context available, fall back to the engine mode
      return EngineMode.isEmbeddedInDesigner();
    }
    return securityContext.isDevMode();
  }

}
