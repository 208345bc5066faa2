/*
 * Decides which persistence options a field of an entity class may take, from the field's resolved
 * Java type and, for collections, from its element type. Every type test goes through
 * isEntityClass, which looks for the jakarta Entity annotation, or isKnownType, which matches the
 * class name against one of three fixed sets filled in static blocks. getMappedByClass resolves a
 * field type to the entity on the other side of a relation, and getPossibleMappedByFields,
 * getFieldNames and validateMappedBy all start from that class. All methods are static, and the
 * only state is the constant sets, which are read-only after class loading.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaField;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.IvyScriptFieldInfoUtil;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EntityClassUtil
{
  private static final JavaClassName IVY_TIME = JavaClassName.ofClass(Time.class);
  private static final JavaClassName IVY_DATE_TIME = JavaClassName.ofClass(DateTime.class);
  private static final JavaClassName IVY_DATE = JavaClassName.ofClass(Date.class);
  private static final JavaClassName ENTITY = JavaClassName.ofClass(Entity.class);
  private static final JavaClassName ONE_TO_ONE = JavaClassName.ofClass(OneToOne.class);
  private static final JavaClassName MANY_TO_ONE = JavaClassName.ofClass(ManyToOne.class);

  /**
   * Types that make a field persistable on their own, without being an entity or a collection of
   * entities; the static block below fills it once.
   */
  private static final Set<JavaClassName> persistenceClasses = new HashSet<>(15);

  static
  {
    persistenceClasses.add(JavaClassName.BOOLEAN);
    persistenceClasses.add(JavaClassName.STRING);
    persistenceClasses.add(JavaClassName.SHORT);
    persistenceClasses.add(JavaClassName.INTEGER);
    persistenceClasses.add(JavaClassName.LONG);
    persistenceClasses.add(JavaClassName.FLOAT);
    persistenceClasses.add(JavaClassName.DOUBLE);
    persistenceClasses.add(JavaClassName.BIG_INTEGER);
    persistenceClasses.add(JavaClassName.BIG_DECIMAL);
    persistenceClasses.add(IVY_DATE);
    persistenceClasses.add(IVY_DATE_TIME);
    persistenceClasses.add(IVY_TIME);
    persistenceClasses.add(JavaClassName.SQL_DATE);
    persistenceClasses.add(JavaClassName.SQL_TIME);
    persistenceClasses.add(JavaClassName.SQL_TIMESTAMP);
    persistenceClasses.add(JavaClassName.ofClass(java.util.Date.class));
  };

  /**
   * Wrapper and timestamp types accepted for a VERSION field, checked by isModifierPossible.
   */
  private static final Set<JavaClassName> versionClasses;

  static
  {
    versionClasses = new HashSet<>(5);
    versionClasses.add(JavaClassName.SHORT);
    versionClasses.add(JavaClassName.INTEGER);
    versionClasses.add(JavaClassName.LONG);
    versionClasses.add(JavaClassName.SQL_TIMESTAMP);
  }

  /**
   * Types accepted for an ID field: String, Integer and Long only.
   */
  private static final Set<JavaClassName> idClasses;

  static
  {
    idClasses = new HashSet<>(5);
    idClasses.add(JavaClassName.STRING);
    idClasses.add(JavaClassName.INTEGER);
    idClasses.add(JavaClassName.LONG);
  }

  /**
   * Answers whether modifier can be added, given the modifiers the field already has and its type.
   * ID and VERSION exclude each other. GENERATED needs an ID that is itself possible, so that case
   * recurses once into the ID case. The four column constraints are refused on ID or VERSION
   * fields. typeAnalyser is only passed on to that recursive call. Example: an Integer field
   * holding {ID} can take GENERATED but not VERSION.
   */
  public static boolean isModifierPossible(DataClassFieldModifier modifier, Set<DataClassFieldModifier> modifiers,
          JavaClassInfo typeClass, JavaClassInfo memberClass, ITypeAnalyser typeAnalyser)
  {
    switch (modifier)
    {
    case PERSISTENT:
      return isPersistencableClass(typeClass, memberClass);
    case ID:
      if (modifiers.contains(DataClassFieldModifier.VERSION))
      {
        return false;
      }
      // A null typeClass fails here, because isKnownType rejects null.
      if (isKnownType(typeClass, idClasses))
      {
        return true;
      }
      return false;
    case GENERATED:
      // The ID check is repeated so that an ID on an unsuitable type does not allow GENERATED: a
      // String field with {ID} gets true, a Double field with {ID} gets false.
      if (modifiers.contains(DataClassFieldModifier.ID)
              && isModifierPossible(DataClassFieldModifier.ID, modifiers, typeClass, memberClass, typeAnalyser))
      {
        return true;
      }
      return false;
    case NOT_NULLABLE:
    case UNIQUE:
    case NOT_UPDATEABLE:
    case NOT_INSERTABLE:
      if (!modifiers.contains(DataClassFieldModifier.ID)
              && !modifiers.contains(DataClassFieldModifier.VERSION))
      {
        return true;
      }
      return false;
    case VERSION:
      if (modifiers.contains(DataClassFieldModifier.ID))
      {
        return false;
      }
      if (isKnownType(typeClass, versionClasses))
      {
        return true;
      }
      return false;
    // Any modifier not handled above is reported as not possible.
    default:
      return false;
    }
  }

  /**
   * True for an entity, a type in persistenceClasses, or a collection whose element type is an
   * entity.
   */
  public static boolean isPersistencableClass(JavaClassInfo typeClass, JavaClassInfo memberClass)
  {
    // The checks run cheapest first and return on the first match; a null typeClass fails all
    // three.
    if (isEntityClass(typeClass))
    {
      return true;
    }

    if (isKnownType(typeClass, persistenceClasses))
    {
      return true;
    }

    if (isCollectionWithEntityMemberClass(typeClass, memberClass))
    {
      return true;
    }

    return false;
  }

  /**
   * The result follows the enum's declaration order. A field without PERSISTENT gets an empty
   * list. The type name is resolved twice: once to its class and once to its element class for
   * collections.
   */
  public static List<EntityClassFieldAssociation> getPossibleAssociations(IEntityClassField field,
          ITypeAnalyser typeAnalyser)
  {
    List<EntityClassFieldAssociation> associations = new ArrayList<>();

    if (field.hasModifier(DataClassFieldModifier.PERSISTENT))
    {
      JavaClassInfo typeClass = typeAnalyser.javaClass(field.getType());
      JavaClassInfo memberClass = typeAnalyser.memberJavaClass(field.getType());

      for (EntityClassFieldAssociation association : EntityClassFieldAssociation.values())
      {
        if (isAssociationPossible(association, typeClass, memberClass))
        {
          associations.add(association);
        }
      }
    }

    return associations;
  }

  public static boolean isAssociationPossible(EntityClassFieldAssociation association, JavaClassInfo typeClass,
          JavaClassInfo memberClass)
  {
    // Example: for a List of an entity class, ONE_TO_ONE and MANY_TO_ONE yield false because List
    // carries no Entity annotation, and ONE_TO_MANY yields true.
    return switch(association)
    {
      case ONE_TO_ONE:
        yield isEntityClass(typeClass);
      case ONE_TO_MANY:
        yield isCollectionWithEntityMemberClass(typeClass, memberClass);
      case MANY_TO_ONE:
        yield isEntityClass(typeClass);
    };
  }

  /**
   * memberClass is only looked at when the type is assignable to Collection; a null memberClass
   * gives false through isEntityClass.
   */
  public static boolean isCollectionWithEntityMemberClass(JavaClassInfo typeClass, JavaClassInfo memberClass)
  {
    if (typeClass != null && typeClass.isAssignableTo(JavaClassName.COLLECTION))
    {
      return isEntityClass(memberClass);
    }
    return false;
  }

  public static boolean isEntityClass(JavaClassInfo typeClass)
  {
    if (typeClass != null)
    {
      return typeClass.annotations().annotation(ENTITY).isPresent();
    }
    return false;
  }

  private static boolean isKnownType(JavaClassInfo typeClass, Set<JavaClassName> knownTypeNames)
  {
    if (typeClass != null && knownTypeNames.contains(typeClass.className()))
    {
      return true;
    }
    return false;
  }

  /**
   * A field is a column only if it is PERSISTENT. A ONE_TO_MANY field never is. A ONE_TO_ONE field
   * is not a column when it names a mapped-by field.
   */
  public static boolean isDatabaseColumn(IEntityClassField field)
  {
    if (!field.hasModifier(DataClassFieldModifier.PERSISTENT))
    {
      return false;
    }

    if (field.getAssociation() == EntityClassFieldAssociation.ONE_TO_MANY)
    {
      return false;
    }

    if (field.getAssociation() == EntityClassFieldAssociation.ONE_TO_ONE
            && StringUtils.isNotBlank(field.getMappedByFieldName()))
    {
      return false;
    }

    return true;
  }

  /**
   * Entries follow the enum's declaration order, not the set's iteration order, so the string is
   * stable. PERSISTENT is left out. An empty set, or one holding only PERSISTENT, gives "".
   */
  public static String getPropertiesString(Set<DataClassFieldModifier> modifiers)
  {
    StringBuilder propertiesBuilder = new StringBuilder();

    for (DataClassFieldModifier modifier : DataClassFieldModifier.values())
    {
      if (modifier != DataClassFieldModifier.PERSISTENT && modifiers.contains(modifier))
      {
        // The separator goes only before the second and later names, so there is no leading or
        // trailing comma.
        if (propertiesBuilder.length() > 0)
        {
          propertiesBuilder.append(", "); // $NON-NLS-1$
        }
        propertiesBuilder.append(modifier.getName());
      }
    }
    return propertiesBuilder.toString();
  }

  public static boolean isDatabaseFieldLengthPossible(IEntityClassField field)
  {
    // Both size checks work on the type name alone through IvyScriptFieldInfoUtil; non-persistent
    // fields are refused before either one runs.
    if (field.hasModifier(DataClassFieldModifier.PERSISTENT) && (isLenghtPossible(field) || isPrecisionAndScalePossible(field)))
    {
      return true;
    }
    return false;
  }

  public static boolean isLenghtPossible(IEntityClassField field)
  {
    return IvyScriptFieldInfoUtil.isLenghtPossible(field.getType());
  }

  private static boolean isPrecisionAndScalePossible(IEntityClassField field)
  {
    return IvyScriptFieldInfoUtil.isPrecisionAndScalePossible(field.getType());
  }

  /**
   * Returns the type itself when it is an entity, otherwise the collection's element type when
   * that is an entity, otherwise null. Either lookup may return null, and both checks handle that.
   */
  public static JavaClassInfo getMappedByClass(String typeName, ITypeAnalyser typeAnalyser)
  {
    JavaClassInfo mappedByClass = null;
    JavaClassInfo typeClass = typeAnalyser.javaClass(typeName);
    if (isEntityClass(typeClass))
    {
      mappedByClass = typeClass;
    }
    else
    {
      JavaClassInfo memberClass = typeAnalyser.memberJavaClass(typeName);
      if (isCollectionWithEntityMemberClass(typeClass, memberClass))
      {
        mappedByClass = memberClass;
      }
    }
    return mappedByClass;
  }

  /**
   * Lists fields of the related entity that could own this relation. Such a field must be typed as
   * this data class and must carry OneToOne for ONE_TO_ONE or ManyToOne for ONE_TO_MANY. Any other
   * association yields an empty list, as does a type that does not resolve.
   */
  public static List<String> getPossibleMappedByFields(IEntityClassField field, String dataClassName,
          ITypeAnalyser typeAnalyser, EntityClassFieldAssociation association)
  {
    JavaClassInfo mappedByClass = getMappedByClass(field.getType(), typeAnalyser);
    if (mappedByClass == null)
    {
      return Collections.emptyList();
    }

    List<String> fields = new ArrayList<>();
    JavaClassInfo dataClassClass = typeAnalyser.javaClass(dataClassName);
    if (dataClassClass == null)
    {
      return Collections.emptyList();
    }
    for (JavaField mappedByField : mappedByClass.fields())
    {
      // The second condition skips the field itself when an entity refers to its own class, so a
      // self-referencing field is never offered as its own partner.
      if (mappedByField.type().equals(dataClassClass) && !(mappedByClass.equals(dataClassClass)
              && mappedByField.name().equals(field.getName())))
      {
        if (association == EntityClassFieldAssociation.ONE_TO_ONE)
        {
          if (mappedByField.annotations().annotation(ONE_TO_ONE).isPresent())
          {
            fields.add(mappedByField.name());
          }
        }
        else if (association == EntityClassFieldAssociation.ONE_TO_MANY)
        {
          if (mappedByField.annotations().annotation(MANY_TO_ONE).isPresent())
          {
            fields.add(mappedByField.name());
          }
        }
      }
    }
    return fields;
  }

  /**
   * Returns the names in the order fields() gives them, as an unmodifiable list from
   * Stream.toList, or an empty list when the type resolves to no entity.
   */
  public static List<String> getFieldNames(String type, ITypeAnalyser typeAnalyser)
  {
    JavaClassInfo mappedByClass = getMappedByClass(type, typeAnalyser);
    if (mappedByClass == null)
    {
      return Collections.emptyList();
    }
    return mappedByClass.fields().stream()
      .map(JavaField::name)
      .toList();
  }

  /**
   * Returns null when mapped-by is blank or valid; otherwise returns the first problem as a
   * message. The checks run in this order: the type resolves to an entity, the named field exists,
   * it is typed as this data class, and its cardinality matches. Example: a ONE_TO_MANY field of
   * type List of Order, mapped by "customer", passes only if Order has a field customer of this
   * class annotated ManyToOne.
   */
  public static String validateMappedBy(IEntityClassField field, String dataClassName, ITypeAnalyser typeAnalyser)
  {

    String mappedBy = field.getMappedByFieldName();
    if (StringUtils.isNotBlank(mappedBy))
    {
      String type = field.getType();
      JavaClassInfo mappedByClass = getMappedByClass(type, typeAnalyser);
      if (mappedByClass == null)
      {
        return "The type '" + type + "' was not found or is neither an Entity Class nor a collection thereof";
      }

      String message = "The Attribute '" + mappedBy + "' of the type '" + type + "' ";
      Optional<JavaField> mappedByField = mappedByClass.fields().stream()
              .filter(f -> Objects.equals(f.name(), mappedBy))
              .findFirst();
      if (mappedByField.isEmpty())
      {
        return message + "was not found";
      }

      JavaClassInfo dataClassClass = typeAnalyser.javaClass(dataClassName);
      if (dataClassClass == null || !mappedByField.get().type().equals(dataClassClass))
      {
        return message + "must have this Entity Class as type";
      }

      if (field.getAssociation() == EntityClassFieldAssociation.ONE_TO_ONE)
      {
        Optional<JavaAnnotation> oneToOne = mappedByField.get().annotations().annotation(ONE_TO_ONE);
        if (oneToOne.isEmpty())
        {
          return message + "must have the cardinality 'One-to-One'";
        }
        // The cast expects the annotation's mappedBy value to be a String or null. A non-empty
        // value means the partner names a mapped-by of its own, which is rejected.
        String mappedByDefinition = (String) oneToOne.get().parameterValue("mappedBy");
        if (StringUtils.isNotEmpty(mappedByDefinition))
        {
          return message + "must not have a 'Mapped by' definition of its own";
        }
      }
      else if (field.getAssociation() == EntityClassFieldAssociation.ONE_TO_MANY)
      {
        if (mappedByField.get().annotations().annotation(MANY_TO_ONE).isEmpty())
        {
          return message + "must have the cardinality 'Many-to-One'";
        }
      }
    }

    return null;
  }

  /**
   * Uses the explicit database name if it is not blank, otherwise the field name; a field that is
   * not a column gets "".
   */
  public static String getDatabaseFieldName(IEntityClassField field)
  {
    if (isDatabaseColumn(field))
    {
      String databaseFieldName = field.getDatabaseFieldName();
      return StringUtils.isNotBlank(databaseFieldName) ? databaseFieldName : field.getName();
    }
    return "";
  }

}
