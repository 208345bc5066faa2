/*
 * Converts single fields between the serialized data class model and the editor's field info, and
 * IvyScriptClassInfoMapper uses it for every field. Modifiers, association and cascade types move
 * between two separate enum families by constant name. Each constant must therefore exist under
 * the same name on both sides, or valueOf throws IllegalArgumentException.
 */
package ch.veltavan.ivy.scripting.dataclass.mapper;

import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

public class IvyScriptFieldInfoMapper {

  public static IvyScriptFieldInfo toIvyScriptFieldInfo(DataClassModel.Field field) {
    var fieldInfo = new IvyScriptFieldInfo(field.getName(), field.getType());
    fieldInfo.setComment(field.getComment());

    List<DataClassModel.Field.Modifier> modifiers = field.getModifiers();
    if (modifiers != null) {
      // Collected into an EnumSet, so duplicates collapse, e.g. [ID, PERSISTENT, ID] becomes two
      // entries, and iteration follows enum declaration order.
      fieldInfo.setModifiers(
          field.getModifiers()
          .stream()
          .map(modifier -> IvyScriptFieldInfo.IvyScriptFieldModifier.valueOf(modifier.name()))
          .collect(Collectors.toCollection(() -> EnumSet.noneOf(IvyScriptFieldInfo.IvyScriptFieldModifier.class)))
      );
    }

    List<String> annotations = field.getAnnotations();
    if (annotations != null) {
      fieldInfo.setAnnotations(
          field.getAnnotations().stream().map(DataClassAnnotation::new).collect(Collectors.toList()));
    }

    DataClassModel.Field.EntityField entity = field.getEntity();
    // Without an entity section, the database, association, cascade and orphan settings keep the
    // field info's defaults.
    if (entity != null) {
      fieldInfo.setDatabaseName(entity.getDatabaseName());
      fieldInfo.setDatabaseFieldLength(entity.getDatabaseFieldLength());

      DataClassModel.Field.EntityField.Association association = entity.getAssociation();
      if (association != null) {
        fieldInfo.setAssociation(IvyScriptFieldInfo.IvyScriptFieldAssociation.valueOf(association.name()));
      }

      if (entity.getCascadeTypes() != null) {
        fieldInfo.setCascadeTypes(
            entity.getCascadeTypes()
            .stream()
            .map(cascadeType -> IvyScriptFieldInfo.IvyScriptFieldCascadeType.valueOf(cascadeType.name()))
            .collect(Collectors.toCollection(() -> EnumSet.noneOf(IvyScriptFieldInfo.IvyScriptFieldCascadeType.class)))
         );
      }

      fieldInfo.setMappedByFieldName(entity.getMappedByFieldName());
      fieldInfo.setOrphanRemoval(entity.isOrphanRemoval());
    }

    return fieldInfo;
  }

  /**
   * isEntityClass comes from the owning class info, since a field alone cannot tell whether its
   * class is an entity.
   */
  public static DataClassModel.Field toFieldModel(IvyScriptFieldInfo fieldInfo, boolean isEntityClass) {
    var field = new DataClassModel.Field();

    field.setName(fieldInfo.getName());
    field.setType(fieldInfo.getType());
    field.setComment(fieldInfo.getComment());

    field.setModifiers(
        fieldInfo.getModifiers().stream().map(modifier -> DataClassModel.Field.Modifier.valueOf(modifier.name())).toList()
    );

    field.setAnnotations(fieldInfo.getAnnotations().stream().map(DataClassAnnotation::fullAnnotation).toList());

    // The entity section is built whenever the owning class is an entity class, even if every
    // value in it is empty, and is left out otherwise.
    if (isEntityClass) {
      var entity = new DataClassModel.Field.EntityField();
      entity.setDatabaseName(fieldInfo.getDatabaseName());
      entity.setDatabaseFieldLength(fieldInfo.getDatabaseFieldLength());

      IvyScriptFieldInfo.IvyScriptFieldAssociation association = fieldInfo.getAssociation();
      if (association != null) {
        entity.setAssociation(DataClassModel.Field.EntityField.Association.valueOf(association.name()));
      }

      entity.setCascadeTypes(
          fieldInfo.getCascadeTypes()
          .stream()
          .map(cascadeType -> DataClassModel.Field.EntityField.CascadeType.valueOf(cascadeType.name()))
          .toList()
      );

      entity.setMappedByFieldName(fieldInfo.getMappedByFieldName());
      entity.setOrphanRemoval(fieldInfo.getOrphanRemoval());

      field.setEntity(entity);
    }

    return field;
  }

}
