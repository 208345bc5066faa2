/*
 * Defines the kinds of problems a data class field can have. Each constant carries the `Property`
 * of the field it concerns and builds its own message from that field. The static getters group
 * kinds by property through `kindsOf`, which keeps declaration order. Kinds that concern the
 * database field name, database field length, cardinality or 'Mapped by' cast the field to
 * `IEntityClassField`, so their messages must only be built for entity class fields.
 * `DataClassFieldValidationResult` wraps a kind and appends its own detail text to the kind's
 * message.
 */
package ch.veltavan.ivy.scripting.dataclass;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public enum DataClassFieldValidationKind
{
  TYPE_UNKNOWN(Property.TYPE)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' was not found";
    }
  },
  TYPE_INVALID(Property.TYPE)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' is not declared with the public modifier";
    }
  },
  TYPE_DEPRECATED(Property.TYPE)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' is deprecated";
    }
  },
  FIELDNAME_INVALID(Property.NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The name '" + field.getName() + "' contains an invalid character";
    }
  },
  PERSISTENT_INFO(Property.PROPERTIES_GENERAL)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType()
              + "' is not whitelisted for being persisted. The internal representation of this type might change and make data unrecoverable";
    }
  },
  PERSISTENT_WARNING(Property.PROPERTIES_GENERAL)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType()
              + "' is blacklisted for being persisted. The internal representation of this type might change and make data unrecoverable";
    }
  },
  FIELDNAME_DUPLICATED(Property.NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "There is another Attribute with the name '"
              + field.getName() + "'. Names of Attributes must be unique";
    }
  },
  FIELDNAME_PREFIX(Property.NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The name of an Attribute should not start with an uppercase or a single lowercase letter";
    }
  },
  ANNOTATION_INVALID(Property.ANNOTATION)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "An annotation is invalid";
    }
  },
  DB_FIELD_NAME_INVALID(Property.DB_FIELD_NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      // The cast throws `ClassCastException` if the field is not an `IEntityClassField`. The same
      // holds for every kind below that casts.
      return "The database field name '" + EntityClassUtil.getDatabaseFieldName((IEntityClassField)field)
              + "' is invalid";
    }
  },
  DB_FIELD_NAME_EQUALS(Property.DB_FIELD_NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "There is another Attribute with the database field name '"
              + EntityClassUtil.getDatabaseFieldName((IEntityClassField)field)
              + "'. Database field names must be unique";
    }
  },
  PERSIST_NOT_SUPPORTED(Property.PROPERTIES_GENERAL)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' cannot be persisted";
    }
  },
  ASSOCIATION_NOT_SUPPORTED(Property.CARDINALITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      // `associationDisplayName` needs a non-null association, so this message only works for
      // fields that have a cardinality set.
      return "The cardinality '" + associationDisplayName(((IEntityClassField)field).getAssociation())
              + "' is not applicable for the type '" + field.getType() + "'";
    }
  },
  ASSOCIATION_MANDATORY(Property.CARDINALITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "A cardinality is mandatory for the type '" + field.getType() + "'";
    }
  },
  MODIFIER_NOT_SUPPORTED(Property.PROPERTIES_ENTITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      String message;
      Set<DataClassFieldModifier> modifiers = field.getModifiers();
      // `PERSISTENT` is taken out of the set before listing, so it never shows up among the
      // offending properties.
      modifiers.remove(DataClassFieldModifier.PERSISTENT);
      String propertiesString = EntityClassUtil.getPropertiesString(modifiers);
      // The wording depends on how many modifiers remain. For example, {PERSISTENT, ID} leaves
      // one, which gives "The property '...' is". Any other count, including zero, takes the
      // plural wording.
      if (modifiers.size() == 1)
      {
        message = "The property '" + propertiesString + "' is ";
      }
      else
      {
        message = "The properties '" + propertiesString + "' are ";
      }
      message += "not applicable based on the type '" + field.getType() + "' and other applied properties";
      return message;
    }
  },
  ID_MULTIPLE_TIMES(Property.PROPERTIES_ENTITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "An Entity Class must have exactly one 'ID' Attribute";
    }
  },
  VERSION_MULTIPLE_TIMES(Property.PROPERTIES_ENTITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "An Entity Class must have a maximum of one 'Version' Attribute";
    }
  },
  MAPPED_BY_MANDATORY(Property.MAPPED_BY)
  {
    @Override
    public String message(IDataClassField field)
    {
      // This relies on the association being set, because `associationDisplayName` switches on it
      // and cannot take null.
      return "A 'Mapped by' definition is mandatory for the cardinality '"
              + associationDisplayName(((IEntityClassField)field).getAssociation()) + "'";
    }
  },
  MAPPED_BY_NOT_SUPPORTED(Property.MAPPED_BY)
  {
    @Override
    public String message(IDataClassField field)
    {
      String message = "A 'Mapped by' definition is not applicable ";
      EntityClassFieldAssociation association = ((IEntityClassField)field).getAssociation();
      // Null is handled here before `associationDisplayName` is called, because switching on a
      // null enum throws `NullPointerException`.
      if (association == null)
      {
        message += "without a cardinality";
      }
      else
      {
        message += "for the cardinality '" + associationDisplayName(association) + "'";
      }
      return message;
    }
  },
  MAPPED_BY_INVALID(Property.MAPPED_BY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The 'Mapped by' definition is invalid";
    }
  },
  MAPPED_BY_EQUALS(Property.MAPPED_BY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "An Attribute can only be used once as a 'Mapped by' definition";
    }
  },
  LENGTH_INVALID(Property.DB_FIELD_LENGTH)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The database field length '" + ((IEntityClassField)field).getDatabaseFieldLength()
              + "' is invalid. It must be a number from 1 to 2147483647";
    }
  },
  PRECISION_SCALE_INVALID(Property.DB_FIELD_LENGTH)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The database field length '" + ((IEntityClassField)field).getDatabaseFieldLength()
              + "' is invalid. It must follow the format '<precision>,<scale>'"
              + " where <precision> and <scale> are numbers from 1 to 2147483647";
    }
  };

  /**
   * This is the part of the field the problem is reported against. It is fixed per constant and is
   * the key used by `kindsOf` and `isFieldNameKind`.
   */
  private final Property property;

  private DataClassFieldValidationKind(Property property)
  {
    this.property = property;
  }

  /**
   * Every constant overrides this. Callers append punctuation or detail through
   * `DataClassFieldValidationResult.message`, so the texts here end without a period.
   */
  public abstract String message(IDataClassField field);

  /**
   * These are the parts of a field a validation problem can point at. Several kinds share one
   * value, and each getter below selects kinds by these values.
   */
  public enum Property
  {
    NAME,
    TYPE,
    PROPERTIES_GENERAL,
    ANNOTATION,
    DB_FIELD_NAME,
    DB_FIELD_LENGTH,
    PROPERTIES_ENTITY,
    CARDINALITY,
    MAPPED_BY
  }

  public Property property()
  {
    return this.property;
  }

  /**
   * Returns `TYPE_UNKNOWN`, `TYPE_INVALID` and `TYPE_DEPRECATED`, in that order.
   */
  public static List<DataClassFieldValidationKind> getTypeKinds()
  {
    return kindsOf(Property.TYPE);
  }

  /**
   * Selects by `PROPERTIES_GENERAL`, which gives `PERSISTENT_INFO`, `PERSISTENT_WARNING` and
   * `PERSIST_NOT_SUPPORTED`.
   */
  public static List<DataClassFieldValidationKind> getPropertyKinds()
  {
    return kindsOf(Property.PROPERTIES_GENERAL);
  }

  /**
   * Selects by `PROPERTIES_ENTITY`, which gives `MODIFIER_NOT_SUPPORTED`, `ID_MULTIPLE_TIMES` and
   * `VERSION_MULTIPLE_TIMES`.
   */
  public static List<DataClassFieldValidationKind> getPersistentKinds()
  {
    return kindsOf(Property.PROPERTIES_ENTITY);
  }

  /**
   * Returns the two database field name kinds, `DB_FIELD_NAME_INVALID` and `DB_FIELD_NAME_EQUALS`.
   */
  public static List<DataClassFieldValidationKind> getDbFieldKinds()
  {
    return kindsOf(Property.DB_FIELD_NAME);
  }

  /**
   * Returns `LENGTH_INVALID` and `PRECISION_SCALE_INVALID`.
   */
  public static List<DataClassFieldValidationKind> getDbFieldLengthKinds()
  {
    return kindsOf(Property.DB_FIELD_LENGTH);
  }

  /**
   * Returns six kinds: the two `CARDINALITY` kinds followed by the four `MAPPED_BY` kinds. The
   * order follows the declaration, not the argument order.
   */
  public static List<DataClassFieldValidationKind> getAssociationKinds()
  {
    return kindsOf(Property.CARDINALITY, Property.MAPPED_BY);
  }

  /**
   * Only `NAME` kinds match, which are `FIELDNAME_INVALID`, `FIELDNAME_DUPLICATED` and
   * `FIELDNAME_PREFIX`. The argument and its kind must not be null.
   */
  public static boolean isFieldNameKind(DataClassFieldValidationResult validation)
  {
    return validation.validationKind().property() == Property.NAME;
  }

  /**
   * Builds a new list on each call by filtering `values()`, so the result stays in declaration
   * order. `Stream.toList` returns an unmodifiable list, so callers cannot add to it.
   */
  private static List<DataClassFieldValidationKind> kindsOf(Property... properties)
  {
    List<Property> wanted = Arrays.asList(properties);
    return Arrays.stream(values()).filter(kind -> wanted.contains(kind.property())).toList();
  }

  /**
   * Turns a cardinality into the text shown in messages. It needs a non-null argument. The default
   * branch throws `MatchException` for any constant that has no case here, so a new
   * `EntityClassFieldAssociation` value needs a case added.
   */
  private static String associationDisplayName(EntityClassFieldAssociation association)
  {
    String displayName;
    switch (association)
    {
      case ONE_TO_ONE:
        displayName = "One-to-One";
        break;
      case ONE_TO_MANY:
        displayName = "One-to-Many";
        break;
      case MANY_TO_ONE:
        displayName = "Many-to-One";
        break;
      default:
        throw new MatchException(null, null);
    }
    return displayName;
  }
}
