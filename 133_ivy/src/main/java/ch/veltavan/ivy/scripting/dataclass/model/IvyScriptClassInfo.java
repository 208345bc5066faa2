package ch.veltavan.ivy.scripting.dataclass.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This class stores the data that is necessary for the Data Class Editor to manipulate a class.
 */
public class IvyScriptClassInfo {

  /**
   * Class name (without package)
   */
  private String simpleClassName;

  /**
   * Whether this is an entity data class
   */
  private boolean isEntityClass;

  /**
   * Enable repository generation only for entity data classes
   */
  private boolean generateRepo;

  /**
   * Table name for entity data classes - should be unique for one db otherwise errors could occur
   */
  private String tableName = "";

  /**
   * The class namespace (package)
   */
  private String classNamespace;

  /**
   * The class comment
   */
  private String classComment = "";

  /**
   * Annotations of this class
   */
  private List<DataClassAnnotation> annotations = new ArrayList<>();

  /**
   * All fields (members)
   */
  private ArrayList<IvyScriptFieldInfo> fields;

  /**
   * Instantiates an empty class info.
   */
  public IvyScriptClassInfo() {
  }

  /**
   * Splits a fully qualified name, for example "a.b.Person" into simple name "Person" and
   * namespace "a.b". A name without a package gets a null namespace, not an empty one.
   */
  public IvyScriptClassInfo(String fullyQualifiedClassName) {
    setSimpleName(ClassUtils.getShortClassName(fullyQualifiedClassName));
    String packageName = ClassUtils.getPackageName(fullyQualifiedClassName);
    setNamespace(StringUtils.isEmpty(packageName) ? null : packageName);
  }

  /**
   * The method returns the comment of the class.
   *
   * @return The comment of the class. Empty, when nor comment available.
   */
  public String getClassComment() {
    return classComment;
  }

  /**
   * The method sets the comment of the method.
   *
   * @param classComment The class comment to be set. If null, an empty comment is set.
   */
  public void setClassComment(String classComment) {
    this.classComment = classComment == null ? "" : classComment;
  }

  /**
   * The method returns the fields declared for this class.
   *
   * @return The list iof the class' fields. The list may be empty.
   */
  public ArrayList<IvyScriptFieldInfo> getFields() {
    // Creates the list on the first call while it is unset. For entity classes it also seeds an
    // "id" field of type Integer, marked PERSISTENT, ID and GENERATED. setEntityClass(true) must
    // therefore come before the first call, or no id field is added. A list passed to setFields,
    // even an empty one, is never seeded.
    if (fields == null) {
      fields = new ArrayList<>();

      if (isEntityClass) {
        var idField= new IvyScriptFieldInfo("id", "Integer", "Identifier");
        idField.addModifier(IvyScriptFieldInfo.IvyScriptFieldModifier.PERSISTENT);
        idField.addModifier(IvyScriptFieldInfo.IvyScriptFieldModifier.ID);
        idField.addModifier(IvyScriptFieldInfo.IvyScriptFieldModifier.GENERATED);
        fields.add(idField);
      }
    }
    return fields;
  }

  /**
   * The method set the fields declared for this class to the supplied list of fields.
   *
   * @param fields the fields to set for the class. If null is supplied, no fiels are declared.
   */
  public void setFields(ArrayList<IvyScriptFieldInfo> fields) {
    this.fields = fields;
  }

  /**
   * The method adds an additional field to the list of fields declared for this class.
   *
   * @param fieldInfo Field information describing the field to add.
   */
  public void addField(IvyScriptFieldInfo fieldInfo) {
    // Unlike getFields, this creates the list without seeding an id field.
    if (fields == null) {
      fields = new ArrayList<>();
    }
    fields.add(fieldInfo);
  }

  /**
   * The method returns the full name of the class, including the package.
   *
   * @return The full name of the class.
   */
  public String getName() {
    // A namespace of only whitespace counts as none, so the simple name alone is returned.
    if ((classNamespace != null) && (classNamespace.trim().length() > 0)) {
      return classNamespace + "." + simpleClassName;
    }
    return simpleClassName;
  }

  /**
   * The method returns only the class name, with out the namespace.
   *
   * @return The simple name of the class.
   */
  public String getSimpleName() {
    return simpleClassName;
  }

  /**
   * The method sets the simple name of the class (without namespace).
   *
   * @param className The name of the class.
   */
  public void setSimpleName(String className) {
    simpleClassName = className;
  }

  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder();
    sb.append("ClassInfo for ");
    sb.append(simpleClassName);
    if ((classNamespace != null) && (classNamespace.length() != 0)) {
      sb.append(" (");
      sb.append(classNamespace);
      sb.append(")");
    }

    if ((classComment != null) && (classComment.length() != 0)) {
      sb.append("\n   Comment: ");
      sb.append(classComment);
    }

    sb.append("\n   Annotations:");
    for (DataClassAnnotation annotation: annotations) {
      sb.append("\n   ");
      sb.append(annotation);
    }

    sb.append("\n   Fields:");
    if (fields != null) {
      for (IvyScriptFieldInfo fi: fields) {
        sb.append("\n   ");
        sb.append(fi.getName());
        sb.append(" : ");
        sb.append(fi.getType());
        sb.append(' ');
        sb.append(fi.getComment());
      }
    } else {
      sb.append("null");
    }
    return sb.toString();

  }

  /**
   * The method returns the namespace of the class (with out the actual class name).
   *
   * @return The namespace of the class
   */
  public String getNamespace() {
    return classNamespace;
  }

  /**
   * The method sets the namespace of the class. To get the full name with namespace, use <code>getName()</code>.
   *
   * @param namespace The namespace to be set for the class.
   */
  public void setNamespace(String namespace) {
    classNamespace = namespace;
  }

  /**
   * The method removes the information regarding supplied field from the field list.
   *
   * @param fieldInfo Information about the field to be removed.
   */
  public void removeField(IvyScriptFieldInfo fieldInfo) {
    // Goes through getFields, so on an unset list for an entity class the id field is seeded first
    // and then the removal runs.
    getFields().remove(fieldInfo);
  }

  /**
   * If class is for entity model
   */
  public boolean isEntityClass() {
    return isEntityClass;
  }

  /**
   *  set if class is for entity model
   */
  public void setEntityClass(boolean isEntityClass) {
    this.isEntityClass = isEntityClass;
  }

  /**
   * Table name for entity model
   */
  public String getTableName() {
    return StringUtils.defaultString(tableName);
  }

  /**
   * Sets table name for entity model
   */
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Adds data class annotation
   */
  public void addAnnotation(DataClassAnnotation annotation) {
    this.annotations.add(annotation);
  }

  /**
   * Removes data class annotation
   */
  public void removeAnnotation(DataClassAnnotation annotation) {
    this.annotations.remove(annotation);
  }

  /**
   * Gets data class annotation
   */
  public List<DataClassAnnotation> getAnnotations() {
    // Read-only view; changes must go through addAnnotation and removeAnnotation.
    return Collections.unmodifiableList(annotations);
  }

  /**
   * Sets data class annotation
   */
  public void setAnnotations(List<DataClassAnnotation> annotations) {
    // The list is stored as given. addAnnotation and removeAnnotation only work if it is
    // modifiable.
    this.annotations = annotations;
  }

  /**
   * Set if repository should be generated
   */
  public void setGenerateRepo(boolean generateRepo) {
    this.generateRepo = generateRepo;
  }

  /**
   * Whether a repository should be generated
   */
  public boolean doGenerateRepo() {
    return generateRepo;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    // Exact class match, so an instance of a subclass never equals this class.
    if (obj.getClass() != IvyScriptClassInfo.class) {
      return false;
    }

    IvyScriptClassInfo other = (IvyScriptClassInfo) obj;
    return new EqualsBuilder()
        .append(classNamespace, other.classNamespace)
        .append(simpleClassName, other.simpleClassName)
        .append(classComment, other.classComment)
        .append(isEntityClass, other.isEntityClass)
        .append(tableName, other.tableName)
        .append(generateRepo, other.generateRepo)
        .append(fields == null || fields.isEmpty() ? null : fields,
                other.fields == null || other.fields.isEmpty() ? null : other.fields) // missing and empty field lists count as equal
        .append(annotations, other.annotations)
        .isEquals();
  }

  /**
   * Hashes only namespace and simple name, both also compared in equals, so equal objects always
   * get equal hashes.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(classNamespace)
        .append(simpleClassName)
        .toHashCode();
  }

}
