/*
 * Converts in both directions between the serialized data class model and the editor's class info,
 * mapping each field through IvyScriptFieldInfoMapper. The business-case flag is a boolean in the
 * model and the BUSINESS_CASE_DATA annotation in the class info. The model gets an entity section
 * only when the class info marks an entity class.
 */
package ch.veltavan.ivy.scripting.dataclass.mapper;

import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IvyScriptClassInfoMapper {

  public static IvyScriptClassInfo toIvyScriptClassInfo(DataClassModel dataClass) {
    var classInfo = new IvyScriptClassInfo();

    classInfo.setSimpleName(dataClass.getSimpleName());
    classInfo.setNamespace(dataClass.getNamespace());
    classInfo.setClassComment(dataClass.getComment());

    var annotations = dataClass.getAnnotations();
    if (annotations != null) {
      // Must run before addAnnotation below, because setAnnotations replaces the whole list and
      // would drop the added annotation. A null list leaves the class info's own empty list in
      // place.
      classInfo.setAnnotations(
          dataClass.getAnnotations().stream().map(DataClassAnnotation::new).collect(Collectors.toList()));
    }

    if (dataClass.getIsBusinessCaseData()) {
      classInfo.addAnnotation(DataClassAnnotation.BUSINESS_CASE_DATA);
    }

    DataClassModel.EntityClass entity = dataClass.getEntity();
    if (entity != null) {
      classInfo.setEntityClass(true);
      classInfo.setTableName(entity.getTableName());
      classInfo.setGenerateRepo(entity.getGenerateRepo());
    }

    List<DataClassModel.Field> fields = dataClass.getFields();
    // A null field list leaves fields unset, and a later getFields call then creates the list,
    // adding a generated id field when the class is an entity.
    if (fields != null) {
      classInfo.setFields(
          dataClass.getFields()
          .stream()
          .map(IvyScriptFieldInfoMapper::toIvyScriptFieldInfo)
          .collect(Collectors.toCollection(ArrayList::new)));
    }

    return classInfo;
  }

  public static DataClassModel toDataClassModel(IvyScriptClassInfo classInfo) {
    var dataClass = new DataClassModel();

    dataClass.setSimpleName(classInfo.getSimpleName());
    dataClass.setNamespace(classInfo.getNamespace());
    dataClass.setComment(classInfo.getClassComment());

    dataClass.setAnnotations(classInfo
      .getAnnotations()
      .stream()
      .filter(annotation -> !annotation.equals(DataClassAnnotation.BUSINESS_CASE_DATA))
      .map(DataClassAnnotation::fullAnnotation)
      .toList()
    );

    // The annotation is filtered out above and turned back into the flag here. When it is absent,
    // the model's flag stays at its default.
    if (classInfo.getAnnotations().contains(DataClassAnnotation.BUSINESS_CASE_DATA)) {
      dataClass.setIsBusinessCaseData(true);
    }

    boolean isEntityClass = classInfo.isEntityClass();
    if (isEntityClass) {
      var entity = new DataClassModel.EntityClass();
      entity.setTableName(classInfo.getTableName());
      entity.setGenerateRepo(classInfo.doGenerateRepo());
      dataClass.setEntity(entity);
    }

    // Each field gets an entity section only when the class is an entity class.
    dataClass.setFields(classInfo.getFields()
        .stream()
        .map(field -> IvyScriptFieldInfoMapper.toFieldModel(field, isEntityClass)).toList());

    return dataClass;
  }

}
