/*
 * Appends JPA and Hibernate annotation lines for one entity field to a StringBuilder shared with
 * the caller, which writes the field declaration right after. DataClassJavaSourceGenerator creates
 * one builder per field, and only for persistent fields of entity classes. buildAnnotations emits,
 * in order, Id or Version, a Hibernate Type for date and time fields, an association annotation,
 * and then a Column or JoinColumn whose attributes come from the field's modifiers and database
 * settings.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldCascadeType;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldModifier;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

public class EntityFieldAnnotationBuilder {

  /**
   * Keyed by the qualified class names of the script Date, DateTime and Time types;
   * fieldJavaClassName is already qualified by the generator, so the lookup matches on full names.
   * Filled once in the static block and only read afterwards.
   */
  private static final Map<String, String> userDataTypeClassNames = new HashMap<String, String>();
  private final StringBuilder builder;
  private final IvyScriptFieldInfo field;
  private final String fieldJavaClassName;

  static {
    userDataTypeClassNames.put(Date.class.getName(), "ch.veltavan.ivy.process.data.persistence.usertype.DateUserType");
    userDataTypeClassNames.put(DateTime.class.getName(), "ch.veltavan.ivy.process.data.persistence.usertype.DateTimeUserType");
    userDataTypeClassNames.put(Time.class.getName(), "ch.veltavan.ivy.process.data.persistence.usertype.TimeUserType");
  }

  public EntityFieldAnnotationBuilder(StringBuilder builder, IvyScriptFieldInfo field, String fieldJavaClassName) {
    this.builder = builder;
    this.field = field;
    this.fieldJavaClassName = fieldJavaClassName;
  }

  public void buildAnnotations() {
    appendIdOrVersion();
    appendTypeMappingIfDataClasse();
    appendAssociationAnnotation();
    appendColumnProperties();
  }

  private void appendIdOrVersion() {
    if (field.hasModifier(IvyScriptFieldModifier.ID)) {
      builder.append("  @jakarta.persistence.Id");
      builder.append("\n");
      if (field.hasModifier(IvyScriptFieldModifier.GENERATED)) {
        builder.append("  @jakarta.persistence.GeneratedValue");
        builder.append("\n");
      }
    } else if (field.hasModifier(IvyScriptFieldModifier.VERSION)) {
      builder.append("  @jakarta.persistence.Version");
      builder.append("\n");
    }
  }

  private void appendTypeMappingIfDataClasse() {
    if (userDataTypeClassNames.containsKey(fieldJavaClassName)) {
      builder.append("  @org.hibernate.annotations.Type(");
      builder.append(userDataTypeClassNames.get(fieldJavaClassName));
      builder.append(".class)");
      builder.append("\n");
    }
  }

  /**
   * Fetch is always EAGER. optional=false goes only on not-nullable one-to-one and many-to-one
   * fields; mappedBy and orphanRemoval go only on one-to-one and one-to-many. Example: ONE_TO_MANY
   * with mappedBy " owner " and orphan removal off yields cascade={...},
   * fetch=jakarta.persistence.FetchType.EAGER, mappedBy="owner", orphanRemoval=false.
   */
  private void appendAssociationAnnotation() {
    if (field.getAssociation() != null) {
      List<String> annotationValues = new ArrayList<String>();
      annotationValues.add("cascade={" + StringUtils.join(toCascadeTypeNames(field.getCascadeTypes()), ", ") + "}");
      annotationValues.add("fetch=jakarta.persistence.FetchType.EAGER");
      if (field.hasModifier(IvyScriptFieldModifier.NOT_NULLABLE) && (field.getAssociation() == IvyScriptFieldAssociation.ONE_TO_ONE || field.getAssociation() == IvyScriptFieldAssociation.MANY_TO_ONE)) {
        annotationValues.add("optional=false");
      }
      if ((field.getAssociation() == IvyScriptFieldAssociation.ONE_TO_ONE || field.getAssociation() == IvyScriptFieldAssociation.ONE_TO_MANY) && StringUtils.isNotBlank(field.getMappedByFieldName())) {
        annotationValues.add("mappedBy=\"" + field.getMappedByFieldName().trim() + "\"");
      }
      if (field.getAssociation() == IvyScriptFieldAssociation.ONE_TO_ONE || field.getAssociation() == IvyScriptFieldAssociation.ONE_TO_MANY) {
        annotationValues.add("orphanRemoval=" + Boolean.toString(field.getOrphanRemoval()));
      }
      builder.append("  @").append(field.getAssociation().getAnnotation().getName()).append("(").append(StringUtils.join(annotationValues, ", ")).append(")\n");
    }
  }

  /**
   * ALL replaces any other selected types, so the cascade list then holds one name. Otherwise
   * names follow the EnumSet's declaration order, and an empty set yields cascade={}.
   */
  private static List<String> toCascadeTypeNames(EnumSet<IvyScriptFieldCascadeType> cascadeTypes) {
    if (cascadeTypes.contains(IvyScriptFieldCascadeType.ALL)) {
      return Arrays.asList(IvyScriptFieldCascadeType.ALL.getJpaCascateTypeName());
    }
    List<String> jpaCascadeTypeNames = new ArrayList<>(cascadeTypes.size());
    for (IvyScriptFieldCascadeType type : cascadeTypes) {
      jpaCascadeTypeNames.add(type.getJpaCascateTypeName());
    }
    return jpaCascadeTypeNames;
  }

  private void appendColumnProperties() {
    if (field.getAssociation() == IvyScriptFieldAssociation.ONE_TO_MANY || StringUtils.isNotBlank(field.getMappedByFieldName())) {
      // no column results from a TO-MANY or a mapped BY
      return;
    }
    Map<String, String> columnProperties = buildColumnProperties();
    // No annotation at all when no attribute applies, rather than an empty @Column().
    if (columnProperties.isEmpty()) {
      return;
    }

    // Fields with an association that reach this point get @JoinColumn, plain fields get @Column.
    if (field.getAssociation() != null) {
      builder.append("  @jakarta.persistence.JoinColumn(");
    } else {
      builder.append("  @jakarta.persistence.Column(");
    }
    toAnnotationValues(columnProperties);
    builder.append(")");
    builder.append("\n");
  }

  private Map<String, String> buildColumnProperties() {
    // LinkedHashMap keeps insertion order, so attributes always appear as name, nullable, unique,
    // updatable, insertable, then length or precision and scale.
    Map<String, String> columnProperties = new LinkedHashMap<>();

    if (StringUtils.isNotBlank(field.getDatabaseName())) {
      columnProperties.put("name", "\"" + field.getDatabaseName().trim() + "\"");
    }
    if (field.hasModifier(IvyScriptFieldModifier.NOT_NULLABLE)) {
      columnProperties.put("nullable", "false");
    }
    if (field.hasModifier(IvyScriptFieldModifier.UNIQUE)) {
      columnProperties.put("unique", "true");
    }
    if (field.hasModifier(IvyScriptFieldModifier.NOT_UPDATEABLE)) {
      columnProperties.put("updatable", "false");
    }
    if (field.hasModifier(IvyScriptFieldModifier.NOT_INSERTABLE)) {
      columnProperties.put("insertable", "false");
    }

    // DB Field value
    String databaseFieldLength = field.getDatabaseFieldLength();
    if (StringUtils.isNotBlank(databaseFieldLength)) {
      // Length is checked first, and a type in neither set gets no size attribute even if a length
      // is given. Example: BigDecimal with "10,2" gives precision=10, scale=2, while "10" gives
      // precision only. The values are copied as text without a numeric check.
      if (IvyScriptFieldInfoUtil.isLenghtPossible(fieldJavaClassName)) {
        // use attribute lenght
        columnProperties.put("length", databaseFieldLength.trim());
      } else if (IvyScriptFieldInfoUtil.isPrecisionAndScalePossible(fieldJavaClassName)) {
        // use attributes precision and scale
        String[] precisionAndScale = IvyScriptFieldInfoUtil.toPrecisionAndScale(databaseFieldLength);
        if (precisionAndScale.length > 0) {
          columnProperties.put("precision", precisionAndScale[0].trim());
        }
        if (precisionAndScale.length > 1) {
          columnProperties.put("scale", precisionAndScale[1].trim());
        }
      }
    }
    return columnProperties;
  }

  private void toAnnotationValues(Map<String, String> columnProperties) {
    // Writes key=value pairs separated by ", " with no separator after the last, e.g.
    // name="ORDERS", nullable=false.
    Iterator<Entry<String, String>> propertiesIterator = columnProperties.entrySet().iterator();
    while (propertiesIterator.hasNext()) {
      Entry<String, String> nextEntry = propertiesIterator.next();
      builder.append(nextEntry.getKey());
      builder.append('=');
      builder.append(nextEntry.getValue());
      if (propertiesIterator.hasNext()) {
        builder.append(", ");
      }
    }
  }

}
