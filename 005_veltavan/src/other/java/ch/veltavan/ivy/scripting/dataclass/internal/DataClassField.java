/*
 * Exposes one IvyScriptFieldInfo of a data class as an editable field, converting between the
 * public modifier and association enums and the model's enums by constant name. Every setter
 * except addAnnotation writes into the shared field info and notifies the owning class through
 * setChanged only when the value actually differs. Validation asks the owner whether it is an
 * entity class and picks the entity or plain validator accordingly. Equality depends on the
 * identity of both owner and field info, so separate wrappers over the same entry compare equal.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldCascadeType;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.validation.impl.EntityFieldValidator;
import ch.veltavan.ivy.scripting.dataclass.validation.impl.FieldValidator;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

public class DataClassField implements IEntityClassField
{

  /**
   * This is the same object held in the owner's field list, so writes here change the class
   * directly.
   */
  private final IvyScriptFieldInfo fieldInfo;
  /**
   * Receives change notices, supplies the sibling fields for the name check, and decides which
   * validator is used.
   */
  private final IDataClassDataModel dataClass;

  public DataClassField(IDataClassDataModel dataClass, IvyScriptFieldInfo fieldInfo)
  {
    this.dataClass = dataClass;
    this.fieldInfo = fieldInfo;
  }

  @Override
  public void addModifier(DataClassFieldModifier modifier)
  {
    // valueOf by name throws IllegalArgumentException if the two enums differ in a constant name.
    // The same holds for every convert method.
    var fieldModifier = IvyScriptFieldModifier.valueOf(modifier.name());
    if (!fieldInfo.hasModifier(fieldModifier))
    {
      fieldInfo.addModifier(fieldModifier);
      dataClass.setChanged(this);
    }

  }

  @Override
  public String getComment()
  {
    return fieldInfo.getComment();
  }

  @Override
  public String getName()
  {
    return fieldInfo.getName();
  }

  @Override
  public String getType()
  {
    return fieldInfo.getType();
  }

  @Override
  public boolean hasModifier(DataClassFieldModifier modifier)
  {
    IvyScriptFieldModifier fieldModifier = convert(modifier);
    return fieldInfo.hasModifier(fieldModifier);
  }

  @Override
  public void removeModifier(DataClassFieldModifier modifier)
  {
    IvyScriptFieldModifier fieldModifier = convert(modifier);
    if (fieldInfo.hasModifier(fieldModifier))
    {
      fieldInfo.removeModifier(fieldModifier);
      dataClass.setChanged(this);
    }
  }

  @Override
  public void setComment(String fieldComment)
  {
    // The stored comment must not be null, since its equals is called. setType,
    // setDatabaseFieldName and setMappedByFieldName follow the same rule.
    if (!fieldInfo.getComment().equals(fieldComment))
    {
      fieldInfo.setComment(fieldComment);
      dataClass.setChanged(this);
    }
  }

  @Override
  public void setName(String fieldName) throws ResourceDataModelException
  {
    // Renaming to the current name is a no-op, which also keeps the duplicate check below from
    // matching this field itself.
    if (!fieldInfo.getName().equals(fieldName))
    {
      // The comparison is exact and case-sensitive, so "Name" and "name" can coexist. On a clash
      // the method throws before anything is changed.
      if (checkFieldNameExists(fieldName))
      {
        throw new ResourceDataModelException("Field with name " + fieldName + " already exists");
      }

      fieldInfo.setName(fieldName);
      dataClass.setChanged(this);
    }
  }

  private boolean checkFieldNameExists(String fieldName)
  {
    // getFields builds new wrappers on every call, so this check is linear in the number of
    // fields.
    for (IDataClassField field : dataClass.getFields())
    {
      if (field.getName().equals(fieldName))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setType(String fieldType)
  {
    if (!fieldInfo.getType().equals(fieldType))
    {
      fieldInfo.setType(fieldType);
      dataClass.setChanged(this);
    }
  }

  public IvyScriptFieldInfo getFieldInfo()
  {
    return fieldInfo;
  }

  @Override
  public boolean equals(Object anObject)
  {
    if (anObject == null || this.getClass() != anObject.getClass())
    {
      return false;
    }
    // Reference comparison: a wrapper over an equal but separate IvyScriptFieldInfo is not equal.
    if (this.dataClass == ((DataClassField) anObject).dataClass && this.fieldInfo == ((DataClassField) anObject).fieldInfo)
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // XORs a constant seed with both hashes, with nulls contributing 0. Identical references give
    // identical hashes, which keeps this consistent with equals.
    int hash = 0x0000f904;
    hash ^= this.dataClass == null ? 0 : this.dataClass.hashCode();
    hash ^= this.fieldInfo == null ? 0 : this.fieldInfo.hashCode();
    return hash;
  }

  @Override
  public String toString()
  {
    return "Field: " + getName();
  }

  @Override
  public List<DataClassFieldValidationResult> validate(JavaIndex javaIndex)
  {
    if (dataClass.isEntityClass())
    {
      return new EntityFieldValidator(this).validate(javaIndex);
    }
    else
    {
      return new FieldValidator(this).validate(javaIndex);
    }
  }

  @Override
  public String getDatabaseFieldName()
  {
    return fieldInfo.getDatabaseName();
  }

  @Override
  public void setDatabaseFieldName(String databaseFieldName)
  {
    if (!fieldInfo.getDatabaseName().equals(databaseFieldName))
    {
      fieldInfo.setDatabaseName(databaseFieldName);
      dataClass.setChanged(this);
    }
  }

  @Override
  public Set<DataClassFieldModifier> getModifiers()
  {
    // Builds a new set each call, so callers can change it without touching the field info.
    EnumSet<DataClassFieldModifier> modifiers = EnumSet.noneOf(DataClassFieldModifier.class);
    for(IvyScriptFieldModifier ivyScriptModifier : fieldInfo.getModifiers())
    {
       modifiers.add(convert(ivyScriptModifier));
    }
    return modifiers;
  }

  @Override
  public EntityClassFieldAssociation getAssociation()
  {
    return convert(fieldInfo.getAssociation());
  }

  @Override
  public void setAssociation(EntityClassFieldAssociation association)
  {
    // A null argument is allowed and clears the association, because both convert methods map null
    // to null.
    if (association != getAssociation())
    {
      fieldInfo.setAssociation(convert(association));
      dataClass.setChanged(this);
    }
  }

  @Override
  public EnumSet<IvyScriptFieldCascadeType> getCascadeTypes()
  {
    return fieldInfo.getCascadeTypes();
  }

  @Override
  public void setCascadeTypes(EnumSet<IvyScriptFieldCascadeType> cascadeTypes)
  {
    // Null-safe comparison, so passing null differs from a non-null current set and is stored.
    if (!Objects.equals(cascadeTypes, this.getCascadeTypes()))
    {
      fieldInfo.setCascadeTypes(cascadeTypes);
      dataClass.setChanged(this);
    }
  }

  @Override
  public String getDatabaseFieldLength()
  {
    return fieldInfo.getDatabaseFieldLength();
  }

  @Override
  public void setDatabaseFieldLength(String length)
  {
    // Null-safe on both sides, unlike the equals-based setters, so the length may be null.
    if (ObjectUtils.notEqual(fieldInfo.getDatabaseFieldLength(), length))
    {
      fieldInfo.setDatabaseFieldLength(length);
      dataClass.setChanged(this);
    }
  }

  private DataClassFieldModifier convert(IvyScriptFieldModifier modifier)
  {
    return DataClassFieldModifier.valueOf(modifier.name());
  }

  private IvyScriptFieldModifier convert(DataClassFieldModifier modifier)
  {
    return IvyScriptFieldModifier.valueOf(modifier.name());
  }

  private EntityClassFieldAssociation convert(IvyScriptFieldAssociation association)
  {
    if (association == null)
    {
      return null;
    }
    return EntityClassFieldAssociation.valueOf(association.name());
  }

  private IvyScriptFieldAssociation convert(EntityClassFieldAssociation association)
  {
    if (association == null)
    {
      return null;
    }
    return IvyScriptFieldAssociation.valueOf(association.name());
  }

  @Override
  public String getMappedByFieldName()
  {
    return fieldInfo.getMappedByFieldName();
  }

  @Override
  public void setMappedByFieldName(String mappedByFieldName)
  {
    if (!fieldInfo.getMappedByFieldName().equals(mappedByFieldName))
    {
      fieldInfo.setMappedByFieldName(mappedByFieldName);
      dataClass.setChanged(this);
    }
  }

  @Override
  public boolean removeOrphans()
  {
    return fieldInfo.getOrphanRemoval();
  }

  public boolean getRemoveOrphans()
  {
    return fieldInfo.getOrphanRemoval();
  }

  @Override
  public void setRemoveOrphans(boolean remove)
  {
    if (fieldInfo.getOrphanRemoval() == remove)
    {
      return;
    }
    fieldInfo.setOrphanRemoval(remove);
    dataClass.setChanged(this);
  }

  @Override
  public IDataClass getDataClass()
  {
    return dataClass;
  }

  @Override
  public List<DataClassAnnotation> getAnnotations()
  {
    return fieldInfo.getAnnotations();
  }

  @Override
  public void addAnnotation(DataClassAnnotation annotation)
  {
    // Adds without checking for an existing entry and always marks the class changed, unlike
    // DataClass.addAnnotation, which skips duplicates.
    fieldInfo.addAnnotation(annotation);
    dataClass.setChanged(this);
  }

}
