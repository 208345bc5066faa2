package ch.veltavan.ivy.scripting.dataclass.model;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.Resource;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a data class file (JSON): the class with its fields. The initial values of the
 * properties are the defaults of the format; the serializer leaves values that equal them out of the
 * file and fills them in again on reading.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonPropertyOrder({"$schema", "simpleName", "namespace", "comment", "annotations", "isBusinessCaseData", "entity", "fields"})
public class DataClassModel {

  /** A new data class is written in the latest format. */
  @JsonProperty("$schema")
  private String schema = JsonSchemaRef.toRef(DataClassVersion.LATEST, new Resource("data-class.json"));
  @JsonProperty("simpleName")
  private String simpleName;
  @JsonProperty("namespace")
  private String namespace;
  @JsonProperty("comment")
  private String comment;
  @JsonProperty("annotations")
  private List<String> annotations;
  @JsonProperty("isBusinessCaseData")
  private Boolean isBusinessCaseData = Boolean.FALSE;
  @JsonProperty("entity")
  private EntityClass entity;
  @JsonProperty("fields")
  private List<Field> fields;

  /**
   * @return the reference to the JSON schema of the file, which also tells its format version
   */
  public String getSchema() {
    return schema;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }

  public String getSimpleName() {
    return simpleName;
  }

  public void setSimpleName(String simpleName) {
    this.simpleName = simpleName;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * @return the annotations of the class as java source, e.g. "@javax.annotation.Nonnull"; may be
   *         null
   */
  public List<String> getAnnotations() {
    return annotations;
  }

  public void setAnnotations(List<String> annotations) {
    this.annotations = annotations;
  }

  /**
   * @return whether instances of the class are the data of a business case
   */
  public Boolean getIsBusinessCaseData() {
    return isBusinessCaseData;
  }

  public void setIsBusinessCaseData(Boolean isBusinessCaseData) {
    this.isBusinessCaseData = isBusinessCaseData;
  }

  /**
   * @return the entity settings; present exactly if the class is an entity class
   */
  public EntityClass getEntity() {
    return entity;
  }

  public void setEntity(EntityClass entity) {
    this.entity = entity;
  }

  /**
   * @return the fields; created empty on first access
   */
  public List<Field> getFields() {
    if (fields == null) {
      fields = new ArrayList<>();
    }
    return fields;
  }

  public void setFields(List<Field> fields) {
    this.fields = fields;
  }

  /**
   * The settings of an entity class (a class persisted in a database table).
   */
  @JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
  @JsonPropertyOrder({"tableName", "generateRepo"})
  public static class EntityClass {

    @JsonProperty("tableName")
    private String tableName;
    @JsonProperty("generateRepo")
    private Boolean generateRepo = Boolean.FALSE;

    public String getTableName() {
      return tableName;
    }

    public void setTableName(String tableName) {
      this.tableName = tableName;
    }

    /**
     * @return whether a repository class is generated for the entity
     */
    public Boolean getGenerateRepo() {
      return generateRepo;
    }

    public void setGenerateRepo(Boolean generateRepo) {
      this.generateRepo = generateRepo;
    }
  }

  /**
   * A field of a data class.
   */
  @JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
  @JsonPropertyOrder({"name", "type", "comment", "modifiers", "annotations", "entity"})
  public static class Field {

    @JsonProperty("name")
    private String name;
    @JsonProperty("type")
    private String type = "String";
    @JsonProperty("comment")
    private String comment;
    @JsonProperty("modifiers")
    private List<Modifier> modifiers = new ArrayList<>(List.of(Modifier.PERSISTENT));
    @JsonProperty("annotations")
    private List<String> annotations;
    @JsonProperty("entity")
    private EntityField entity;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    /**
     * @return the (simple or qualified) type name of the field
     */
    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getComment() {
      return comment;
    }

    public void setComment(String comment) {
      this.comment = comment;
    }

    public List<Modifier> getModifiers() {
      return modifiers;
    }

    public void setModifiers(List<Modifier> modifiers) {
      this.modifiers = modifiers;
    }

    /**
     * @return the annotations of the field as java source; may be null
     */
    public List<String> getAnnotations() {
      return annotations;
    }

    public void setAnnotations(List<String> annotations) {
      this.annotations = annotations;
    }

    /**
     * @return the database settings of the field; present only in entity classes
     */
    public EntityField getEntity() {
      return entity;
    }

    public void setEntity(EntityField entity) {
      this.entity = entity;
    }

    /**
     * Modifiers of a field; the names match {@link IvyScriptFieldInfo.IvyScriptFieldModifier}.
     */
    public enum Modifier {
      PERSISTENT,
      ID,
      GENERATED,
      NOT_NULLABLE,
      UNIQUE,
      NOT_UPDATEABLE,
      NOT_INSERTABLE,
      VERSION
    }

    /**
     * The database settings of a field of an entity class.
     */
    @JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    @JsonPropertyOrder({"databaseName", "databaseFieldLength", "association", "cascadeTypes", "mappedByFieldName", "orphanRemoval"})
    public static class EntityField {

      @JsonProperty("databaseName")
      private String databaseName;
      @JsonProperty("databaseFieldLength")
      private String databaseFieldLength;
      @JsonProperty("association")
      private Association association;
      @JsonProperty("cascadeTypes")
      private List<CascadeType> cascadeTypes = new ArrayList<>(List.of(CascadeType.PERSIST, CascadeType.MERGE));
      @JsonProperty("mappedByFieldName")
      private String mappedByFieldName;
      @JsonProperty("orphanRemoval")
      private Boolean orphanRemoval = Boolean.FALSE;

      public String getDatabaseName() {
        return databaseName;
      }

      public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
      }

      /**
       * @return the length (or precision and scale, e.g. "10,2") of the database column
       */
      public String getDatabaseFieldLength() {
        return databaseFieldLength;
      }

      public void setDatabaseFieldLength(String databaseFieldLength) {
        this.databaseFieldLength = databaseFieldLength;
      }

      public Association getAssociation() {
        return association;
      }

      public void setAssociation(Association association) {
        this.association = association;
      }

      public List<CascadeType> getCascadeTypes() {
        return cascadeTypes;
      }

      public void setCascadeTypes(List<CascadeType> cascadeTypes) {
        this.cascadeTypes = cascadeTypes;
      }

      public String getMappedByFieldName() {
        return mappedByFieldName;
      }

      public void setMappedByFieldName(String mappedByFieldName) {
        this.mappedByFieldName = mappedByFieldName;
      }

      public Boolean isOrphanRemoval() {
        return orphanRemoval;
      }

      public void setOrphanRemoval(Boolean orphanRemoval) {
        this.orphanRemoval = orphanRemoval;
      }

      /**
       * Association kinds; the names match {@link IvyScriptFieldInfo.IvyScriptFieldAssociation}.
       */
      public enum Association {
        ONE_TO_ONE,
        ONE_TO_MANY,
        MANY_TO_ONE
      }

      /**
       * Cascade types; the names match {@link IvyScriptFieldInfo.IvyScriptFieldCascadeType}.
       */
      public enum CascadeType {
        ALL,
        PERSIST,
        MERGE,
        REMOVE,
        REFRESH
      }
    }
  }
}
