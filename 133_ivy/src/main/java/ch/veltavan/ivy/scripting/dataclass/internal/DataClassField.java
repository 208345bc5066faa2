/*
 * Wraps one IvyScriptFieldInfo of a data class. It translates between the public enums (modifiers
 * and associations) and the model's own enums by constant name. Each setter writes through to the
 * shared field info and reports to the owning data class via setChanged, mostly only when the
 * value differs. Identity is the pair of owner and field-info instance, so separately created
 * wrappers for the same field compare equal. Validation chooses the entity or plain validator from
 * the owner's entity flag.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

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

public class DataClassField implements IEntityClassField {

  /**
   * Shared with the owner's class info; changes here are directly visible in the data class model.
   */
  private final IvyScriptFieldInfo fieldInfo;
  private final IDataClassDataModel dataClass;

  public DataClassField(IDataClassDataModel dataClass, IvyScriptFieldInfo fieldInfo) {
    this.dataClass = dataClass;
    this.fieldInfo = fieldInfo;
  }

  @Override
  public void addModifier(DataClassFieldModifier modifier) {
    // valueOf by name requires both enums to share constant names; an unknown name throws
    // IllegalArgumentException.
    IvyScriptFieldModifier fieldModifier = IvyScriptFieldModifier.valueOf(modifier.name());
    if (!fieldInfo.hasModifier(fieldModifier)) {
      fieldInfo.addModifier(fieldModifier);
      dataClass.setChanged(this);
    }
  }

  @Override
  public String getComment() {
    return fieldInfo.getComment();
  }

  @Override
  public String getName() {
    return fieldInfo.getName();
  }

  @Override
  public String getType() {
    return fieldInfo.getType();
  }

  @Override
  public boolean hasModifier(DataClassFieldModifier modifier) {
    IvyScriptFieldModifier fieldModifier = convert(modifier);
    return fieldInfo.hasModifier(fieldModifier);
  }

  @Override
  public void removeModifier(DataClassFieldModifier modifier) {
    IvyScriptFieldModifier fieldModifier = convert(modifier);
    if (fieldInfo.hasModifier(fieldModifier)) {
      fieldInfo.removeModifier(fieldModifier);
      dataClass.setChanged(this);
    }
  }

  @Override
  public void setComment(String fieldComment) {
    if (!fieldInfo.getComment().equals(fieldComment)) {
      fieldInfo.setComment(fieldComment);
      dataClass.setChanged(this);
    }
  }

  @Override
  public void setName(String fieldName) throws ResourceDataModelException {
    // Renaming to the current name is a no-op. Otherwise a case-sensitive clash with any existing
    // field throws ResourceDataModelException before anything changes.
    if (!fieldInfo.getName().equals(fieldName)) {
      if(checkFieldNameExists(fieldName)){
        throw new ResourceDataModelException("Field with name "+fieldName+" already exists");
      }
      fieldInfo.setName(fieldName);
      dataClass.setChanged(this);
    }
  }

  private boolean checkFieldNameExists(String fieldName) {
    // Goes through the owner's getFields, which builds new wrappers on every call; only names are
    // compared.
    for (IDataClassField field : dataClass.getFields()) {
      if(field.getName().equals(fieldName)){
        return true;
      }
    }
    return false;
  }

  @Override
  public void setType(String fieldType) {
    if (!fieldInfo.getType().equals(fieldType)) {
      fieldInfo.setType(fieldType);
      dataClass.setChanged(this);
    }
  }

  public IvyScriptFieldInfo getFieldInfo() {
    return this.fieldInfo;
  }

  @Override
  public boolean equals(Object anObject) {
    if (anObject == null || this.getClass() != anObject.getClass()) {
      return false;
    }
    else {
      // Reference comparison for both parts, so another wrapper of an equal but distinct
      // field-info object is not equal.
      if(this.dataClass == ((DataClassField)anObject).dataClass && this.fieldInfo == ((DataClassField)anObject).fieldInfo) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    final int primeNumber = 0xF904;
    // XOR of a constant with both hash codes; equal wrappers share the same instances, so their
    // hashes match.
    return primeNumber ^ ((dataClass == null) ? 0 : dataClass.hashCode()) ^ ((fieldInfo == null) ? 0 : fieldInfo.hashCode());
  }

  @Override
  public String toString() {
    return "Field: "+getName();
  }

  @Override
  public List<DataClassFieldValidationResult> validate() {
    // The validator is picked at call time, so it follows the owner's current entity flag.
    if(dataClass.isEntityClass()){
      return new EntityFieldValidator(this).validate();
    }
    return new FieldValidator(this).validate();
  }

  @Override
  public String getDatabaseFieldName() {
    return fieldInfo.getDatabaseName();
  }

  @Override
  public void setDatabaseFieldName(String databaseFieldName) {
    if (!fieldInfo.getDatabaseName().equals(databaseFieldName)) {
      fieldInfo.setDatabaseName(databaseFieldName);
      dataClass.setChanged(this);
    }
  }

  @Override
  public Set<DataClassFieldModifier> getModifiers() {
    // Returns a new set on each call, so changing it does not affect the field info.
    EnumSet<DataClassFieldModifier> modifiers = EnumSet.noneOf(DataClassFieldModifier.class);
    for(IvyScriptFieldModifier ivyScriptModifier : fieldInfo.getModifiers()) {
      modifiers.add(convert(ivyScriptModifier));
    }
    return modifiers;
  }

  @Override
  public EntityClassFieldAssociation getAssociation() {
    return convert(fieldInfo.getAssociation());
  }

  @Override
  public void setAssociation(EntityClassFieldAssociation association) {
    // Enum values compare by identity; null clears the association, since convert maps null to
    // null.
    if(association != getAssociation()) {
      fieldInfo.setAssociation(convert(association));
      dataClass.setChanged(this);
    }
  }

  @Override
  public EnumSet<IvyScriptFieldCascadeType> getCascadeTypes() {
    return fieldInfo.getCascadeTypes();
  }

  @Override
  public void setCascadeTypes(EnumSet<IvyScriptFieldCascadeType> cascadeTypes) {
    // Objects.equals treats two nulls as equal, so setting null over null reports nothing.
    if(!Objects.equals(cascadeTypes, getCascadeTypes())) {
      fieldInfo.setCascadeTypes(cascadeTypes);
      dataClass.setChanged(this);
    }
  }

  @Override
  public String getDatabaseFieldLength() {
    return fieldInfo.getDatabaseFieldLength();
  }

  @Override
  public void setDatabaseFieldLength(String length) {
    // ObjectUtils.notEqual is null-safe, so a length can be set to or from null without an
    // exception.
    if(ObjectUtils.notEqual(fieldInfo.getDatabaseFieldLength(),length)) {
      fieldInfo.setDatabaseFieldLength(length);
      dataClass.setChanged(this);
    }
  }

  private DataClassFieldModifier convert(IvyScriptFieldModifier modifier) {
    return DataClassFieldModifier.valueOf(modifier.name());
  }

  private IvyScriptFieldModifier convert(DataClassFieldModifier modifier) {
    return IvyScriptFieldModifier.valueOf(modifier.name());
  }

  /**
   * Null maps to null in both directions; any other value maps by constant name.
   */
  private EntityClassFieldAssociation convert(IvyScriptFieldAssociation association) {
    if(association == null) {
      return null;
    }
    return EntityClassFieldAssociation.valueOf(association.name());
  }

  private IvyScriptFieldAssociation convert(EntityClassFieldAssociation association) {
    if(association == null ) {
      return null;
    }
    return IvyScriptFieldAssociation.valueOf(association.name());
  }

  @Override
  public String getMappedByFieldName() {
    return fieldInfo.getMappedByFieldName();
  }

  @Override
  public void setMappedByFieldName(String mappedByFieldName) {
    if (!fieldInfo.getMappedByFieldName().equals(mappedByFieldName)) {
      fieldInfo.setMappedByFieldName(mappedByFieldName);
      dataClass.setChanged(this);
    }
  }

  @Override
  public boolean removeOrphans() {
    // Same value as getRemoveOrphans.
    return this.fieldInfo.getOrphanRemoval();
  }

  public boolean getRemoveOrphans() {
    return this.fieldInfo.getOrphanRemoval();
  }

  @Override
  public void setRemoveOrphans(boolean remove) {
    // An unchanged flag returns early with no change reported.
    if(this.fieldInfo.getOrphanRemoval() == remove) {
      return;
    }
    this.fieldInfo.setOrphanRemoval(remove);
    dataClass.setChanged(this);
  }

  @Override
  public IDataClass getDataClass() {
    return this.dataClass;
  }

  @Override
  public List<DataClassAnnotation> getAnnotations() {
    return this.fieldInfo.getAnnotations();
  }

  @Override
  public void addAnnotation(DataClassAnnotation annotation) {
    // Unlike the data-class-level addAnnotation, there is no presence check: the annotation is
    // passed on and a change is reported on every call.
    this.fieldInfo.addAnnotation(annotation);
    dataClass.setChanged(this);
  }
}
