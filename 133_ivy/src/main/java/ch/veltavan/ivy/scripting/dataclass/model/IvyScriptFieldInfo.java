package ch.veltavan.ivy.scripting.dataclass.model;

import jakarta.persistence.CascadeType;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Container class that holds information about a field to be created on Java generation
 * 
 */
public class IvyScriptFieldInfo
{
  /**
   * Possible modifiers for a field in a {@link DataClass}
   * 
   */
  public static enum IvyScriptFieldModifier
  {
    /** A normal persistent field */
    PERSISTENT(true),
    /** An id field. Marks the field as JPA Column and Id */
    ID(false),
    /** Annotate Id col generated */
    GENERATED(false),
    /**
     * Specify whether the database column is nullable. By default, the database
     * column is nullable.
     */
    NOT_NULLABLE(false),
    /**
     * Specify whether the database column is unique. By default, the
     * database column is not unique.
     */
    UNIQUE(false),
    /**
     * Specify whether the database column is not updated. By default, the
     * database column is updateable.
     */
    NOT_UPDATEABLE(false),
    /**
     * Specify whether the database column is inserted. By default, the
     * database column is insertable.
     */
    NOT_INSERTABLE(false),
    /**
     * <p>
     *   Indicates if the field is a version field.
     * </p>
     * <p>
     *   See documentation of {@link Version} for details
     * </p>
     */
    VERSION(false);
    
    /**
     * Only PERSISTENT is enabled by default; every other modifier starts off. The constructors
     * never apply this flag, so a new field info starts with no modifiers.
     */
    private final boolean defaultEnabled;

    private IvyScriptFieldModifier(boolean _defaultEnabled)
    {
      defaultEnabled = _defaultEnabled;
    }

    public boolean isDefaultEnabled()
    {
      return defaultEnabled;
    }
  }

  /**
   * Possible cascade types of a {@link IvyScriptFieldAssociation}
   */
  public static enum IvyScriptFieldCascadeType
  {
    ALL(CascadeType.ALL),
    PERSIST(CascadeType.PERSIST),
    MERGE(CascadeType.MERGE),
    REMOVE(CascadeType.REMOVE),
    REFRESH(CascadeType.REFRESH);
    
    private final CascadeType fJpaCascadeType;
    
    private IvyScriptFieldCascadeType(CascadeType jpaCascadeType)
    {
      fJpaCascadeType = jpaCascadeType;
    }
    
    /**
     * Gives the fully qualified constant name, e.g. MERGE yields
     * "jakarta.persistence.CascadeType.MERGE".
     */
    public String getJpaCascateTypeName()
    {
      return CascadeType.class.getName() + "." + fJpaCascadeType.name();
    }
  }
  
  /**
   * Possible field associations of a {@link DataClass}
   * 
   */
  public static enum IvyScriptFieldAssociation
  {
    ONE_TO_ONE(OneToOne.class),
    ONE_TO_MANY(OneToMany.class),
    MANY_TO_ONE(ManyToOne.class);

    private final Class<? extends Annotation> annotation;
    
    private IvyScriptFieldAssociation(Class<? extends Annotation> _annotation)
    {
      annotation = _annotation;
    }
    
    public Class<? extends Annotation> getAnnotation()
    {
      return annotation;
    }
  }

  private String name;
  private String databaseName;
  private String type;
  private String databaseFieldLength;
  private String comment;
  /**
   * Starts empty, so hasModifier is false for every modifier until one is added.
   */
  private EnumSet<IvyScriptFieldModifier> modifiers = EnumSet.noneOf(IvyScriptFieldModifier.class);
  private IvyScriptFieldAssociation association;
  private EnumSet<IvyScriptFieldCascadeType> cascadeTypes = EnumSet.noneOf(IvyScriptFieldCascadeType.class);
  private String mappedByFieldName;
  private boolean orphanRemoval;
  private List<DataClassAnnotation> annotations = new ArrayList<>();
  
  /**
   * Constructs a new {@link IvyScriptFieldInfo} with the given name and the
   * given type
   */
  public IvyScriptFieldInfo(String fieldName, String typeName)
  {
    this(fieldName, typeName, StringUtils.EMPTY);
  }

  /**
   * Constructs a new {@link IvyScriptFieldInfo} with the given name, type and
   * comment
   */
  public IvyScriptFieldInfo(String fieldName, String typeName, String fieldComment)
  {
    this(fieldName, typeName, fieldComment, null);
  }

  /**
   * Constructs a new {@link IvyScriptFieldInfo} with the given name, type,
   * comment and modifiers
   */
  public IvyScriptFieldInfo(String fieldName, String typeName, String fieldComment, IvyScriptFieldModifier[] fieldModifiers)
  {
    name = fieldName;
    type = typeName;
    comment = fieldComment;
    // A null array means no modifiers. Duplicates in the array collapse into one entry because the
    // target is a set.
    if (fieldModifiers != null)
    {
      for (IvyScriptFieldModifier mod : fieldModifiers)
      {
        addModifier(mod);
      }
    }
  }

  /**
   * Constructs a copy of the name, type, comment, modifiers, database name
   * and association of the given {@link IvyScriptFieldInfo}
   * @param fieldInfoToCopy the information to copy
   */
  public IvyScriptFieldInfo(IvyScriptFieldInfo fieldInfoToCopy)
  {
    // Only name, type, comment, modifiers, database name and association are copied. Field length,
    // cascade types, mappedBy, orphan removal and annotations keep their defaults, so the copy
    // equals the source only when those are default there too.
    name = fieldInfoToCopy.name;
    type = fieldInfoToCopy.type;
    comment = fieldInfoToCopy.comment;
    // Cloned so that changing the copy's modifiers leaves the source untouched.
    modifiers = fieldInfoToCopy.modifiers.clone();
    databaseName = fieldInfoToCopy.databaseName;
    association = fieldInfoToCopy.association;
  }

  /**
   * @return the comment
   */
  public String getComment()
  {
    // Getters return "" for a null field, but equals compares the raw fields, so null and "" count
    // as different there.
    return StringUtils.defaultString(comment);
  }

  /**
   * @param fieldComment the comment to set
   */
  public void setComment(String fieldComment)
  {
    comment = fieldComment;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return StringUtils.defaultString(name);
  }

  /**
   * @param fieldName the name to set
   */
  public void setName(String fieldName)
  {
    name = fieldName;
  }

  /**
   * @return the type
   */
  public String getType()
  {
    return StringUtils.defaultString(type);
  }

  /**
   * @param fieldType the type to set
   */
  public void setType(String fieldType)
  {
    type = fieldType;
  }
  
  /**
   * Adds the given modifier
   * @param modifier the modifier to add
   */
  public void addModifier(IvyScriptFieldModifier modifier)
  {
    // Adding a modifier that is already present leaves the set unchanged.
    if (!modifiers.contains(modifier))
    {
      modifiers.add(modifier);
    }
  }
  
  /**
   * Removes a modifier
   * @param modifier the modifier to remove
   */
  public void removeModifier(IvyScriptFieldModifier modifier)
  {
    if (modifiers.contains(modifier))
    {
      modifiers.remove(modifier);
    }
  }
  
  /**
   * @param modifier
   * @return if the given modifier is in this field info
   */
  public boolean hasModifier(IvyScriptFieldModifier modifier)
  {
    return modifiers.contains(modifier);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("FieldInfo for ");
    sb.append(name);
    sb.append(" : ");
    sb.append(type);
    // The comment part is omitted when it is null or empty. Name and type are printed as they are
    // and may show as "null".
    if (comment != null && comment.length() != 0)
    {
      sb.append(" Comment: ");
      sb.append(comment);
    }
    return sb.toString();
  }

  /**
   * @return the databaseName
   */
  public String getDatabaseName()
  {
    return StringUtils.defaultString(databaseName);
  }

  /**
   * @param databaseFieldName the databaseName to set
   */
  public void setDatabaseName(String databaseFieldName)
  {
    databaseName = databaseFieldName;
  }

  /**
   * Returns the live set, unlike getCascadeTypes, so changes to the returned set change this field
   * info.
   */
  public EnumSet<IvyScriptFieldModifier> getModifiers()
  {
    return modifiers;
  }

  /**
   * The given set is stored without copying, so later changes made by the caller show up here.
   */
  public void setModifiers(EnumSet<IvyScriptFieldModifier> modifiers)
  {
    this.modifiers = modifiers;
  }

  public IvyScriptFieldAssociation getAssociation()
  {
    return association;
  }

  public void setAssociation(IvyScriptFieldAssociation _association)
  {
    this.association = _association;
  }

  /**
   * Returns a copy, so callers cannot change the stored cascade types through it.
   */
  public EnumSet<IvyScriptFieldCascadeType> getCascadeTypes()
  {
    return cascadeTypes.clone();
  }

  public void setCascadeTypes(EnumSet<IvyScriptFieldCascadeType> _cascadeTypes)
  {
    // Stored without copying.
    this.cascadeTypes = _cascadeTypes;
  }

  /**
   * @return the databaseFieldLength
   */
  public String getDatabaseFieldLength()
  {
    return StringUtils.defaultString(databaseFieldLength);
  }

  /**
   * @param length the databaseFieldLength to set
   */
  public void setDatabaseFieldLength(String length)
  {
    this.databaseFieldLength = length;
  }

  public String getMappedByFieldName()
  {
    return StringUtils.defaultString(mappedByFieldName);
  }

  public void setMappedByFieldName(String _mappedByFieldName)
  {
    this.mappedByFieldName = _mappedByFieldName;
  }

  public boolean getOrphanRemoval()
  {
    return orphanRemoval;
  }

  public void setOrphanRemoval(boolean removeOrphans)
  {
    this.orphanRemoval = removeOrphans;
  }

  public void addAnnotation(DataClassAnnotation annotation)
  {
    this.annotations.add(annotation);
  }

  public void removeAnnotation(DataClassAnnotation annotation)
  {
    this.annotations.remove(annotation);
  }
  
  public List<DataClassAnnotation> getAnnotations()
  {
    // A read-only view; change annotations through addAnnotation and removeAnnotation.
    return Collections.unmodifiableList(annotations);
  }

  public void setAnnotations(List<DataClassAnnotation> annotations)
  {
    // Stored as given; addAnnotation and removeAnnotation then change this very list.
    this.annotations = annotations;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null) 
    {
      return false;
    }    
    // Requires the exact class, so an instance of a subclass never equals an instance of this
    // class, and equality stays symmetric.
    if (obj.getClass() != IvyScriptFieldInfo.class) 
    {
      return false;
    }
    
    IvyScriptFieldInfo other = (IvyScriptFieldInfo) obj;
    return new EqualsBuilder()
        .append(this.name, other.name)
        .append(this.type, other.type)
        .append(this.modifiers, other.modifiers)
        .append(this.comment, other.comment)
        .append(this.databaseName, other.databaseName)
        .append(this.databaseFieldLength, other.databaseFieldLength)
        .append(this.association, other.association)
        .append(this.cascadeTypes, other.cascadeTypes)
        .append(this.mappedByFieldName, other.mappedByFieldName)
        .append(this.orphanRemoval, other.orphanRemoval)
        .append(this.annotations, other.annotations)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Uses only name and type, a subset of the equals fields, so equal objects always hash alike.
    // Changing name or type while the object sits in a hash-based collection hides it from
    // lookups.
    return new HashCodeBuilder().append(name).append(type).toHashCode();
  }
}
