/*
 * Lists the ways an attribute of a data or entity class can fail validation. Each constant names
 * the Property it concerns, which ties the problem to one part of the attribute definition. Each
 * constant also overrides message to build a sentence from the field's name, type, data class or
 * entity settings. The texts carry no closing period, because DataClassFieldValidationResult adds
 * one along with any detail. Kinds that read entity settings cast the field to IEntityClassField,
 * and kinds that name a cardinality format it through associationDisplayName.
 */
package ch.veltavan.ivy.scripting.dataclass;

import java.util.Set;

public enum DataClassFieldValidationKind
{
  /**
   * Example: type Foo and name bar give "The type 'Foo' of the Attribute 'bar' was not found".
   */
  TYPE_UNKNOWN(Property.TYPE)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' of the Attribute '" + field.getName() + "' was not found";
    }
  },
  TYPE_INVALID(Property.TYPE)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' of the Attribute '" + field.getName() +
              "' is not declared with the public modifier";
    }
  },
  TYPE_DEPRECATED(Property.TYPE)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' of the Attribute '" + field.getName() +
              "' is deprecated";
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
  /**
   * By its text, this kind covers types merely absent from the persistence whitelist, while the
   * next kind covers blacklisted types.
   */
  PERSISTENT_INFO(Property.PROPERTIES_GENERAL)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' of the Attribute '" + field.getName() +
              "' is not whitelisted for being persisted. " +
              "The internal representation of this type might change and make data unrecoverable";
    }
  },
  PERSISTENT_WARNING(Property.PROPERTIES_GENERAL)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' of the Attribute '" + field.getName() +
              "' is blacklisted for being persisted. " +
              "The internal representation of this type might change and make data unrecoverable";
    }
  },
  FIELDNAME_DUPLICATED(Property.NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "There is another Attribute with the name '" + field.getName() + "'. " +
              "Names of Attributes must be unique";
    }
  },
  FIELDNAME_PREFIX(Property.NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      String className = field.getDataClass().getName();
      return "The name of the Attribute '" + field.getName() +
              "' starts with an uppercasename. " +
              "It should not start with an uppercase or a single lowercase letter";
    }
  },
  ANNOTATION_INVALID(Property.ANNOTATION)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "An annotation for the Attribute '" + field.getName() + "' is invalid";
    }
  },
  /**
   * Requires an IEntityClassField; any other field makes this cast throw ClassCastException.
   */
  DB_FIELD_NAME_INVALID(Property.DB_FIELD_NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The database field name '" +
              EntityClassUtil.getDatabaseFieldName((IEntityClassField) field) +
              "' of the Attribute '" + field.getName() +
              "' is invalid";
    }
  },
  /**
   * Like DB_FIELD_NAME_INVALID, the shown name comes from EntityClassUtil.getDatabaseFieldName,
   * which needs an IEntityClassField.
   */
  DB_FIELD_NAME_EQUALS(Property.DB_FIELD_NAME)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The database field name '" +
              EntityClassUtil.getDatabaseFieldName((IEntityClassField) field) +
              "' of the Attribute '" + field.getName() +
              "' is already used by another Attribute. Database field names must be unique.";
    }
  },
  PERSIST_NOT_SUPPORTED(Property.PROPERTIES_GENERAL)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The type '" + field.getType() + "' of the Attribute " + field.getName() + "' cannot be persisted";
    }
  },
  /**
   * The association must be non-null here, since associationDisplayName switches on it.
   */
  ASSOCIATION_NOT_SUPPORTED(Property.CARDINALITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The cardinality '" +
              associationDisplayName(((IEntityClassField) field).getAssociation()) +
              "' of the Attribute '" +
              field.getName() +
              "' is not applicable for the type '" +
              field.getType() +
              "'";
    }
  },
  ASSOCIATION_MANDATORY(Property.CARDINALITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "A cardinality is mandatory for the Attribute '" + field.getName() +
              "' of the type '" + field.getType() + "'";
    }
  },
  MODIFIER_NOT_SUPPORTED(Property.PROPERTIES_ENTITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      // PERSISTENT is removed from the set returned by getModifiers before counting, so it never
      // appears in the text and does not decide singular versus plural.
      Set<DataClassFieldModifier> modifiers = field.getModifiers();
     modifiers.remove(DataClassFieldModifier.PERSISTENT);
     String propertiesString = EntityClassUtil.getPropertiesString(modifiers);
     String message;
     // Example: PERSISTENT plus two other modifiers leaves two, giving "The properties '...' are";
     // PERSISTENT plus one leaves one, giving "The property '...' is".
     if (modifiers.size() == 1)
      {
        message = "The property '" + propertiesString + "' is ";
      }
      else
      {
        message = "The properties '" + propertiesString + "' are ";
      }
      message += "not applicable based on the type '" + field.getType() +
              "' and other applied properties of the Attribute '" + field.getName() + "' ";
      return message;
    }
  },
  ID_MULTIPLE_TIMES(Property.PROPERTIES_ENTITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The Entity Class '" +
              field.getDataClass().getName() +
              "' has multiple 'ID' Attributes. " +
              "An Entity Class must have exactly one 'ID' Attribute";
    }
  },
  /**
   * Unlike ID_MULTIPLE_TIMES, which demands exactly one attribute, this text allows zero or one
   * Version attribute.
   */
  VERSION_MULTIPLE_TIMES(Property.PROPERTIES_ENTITY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The Entity Class '" +
              field.getDataClass().getName() +
              "' has multiple 'Version' Attributes. " +
              "An Entity Class must have a maximum of one 'Version' Attribute.";
    }
  },
  /**
   * The display name comes from associationDisplayName, e.g. ONE_TO_MANY appears as One-to-Many.
   */
  MAPPED_BY_MANDATORY(Property.MAPPED_BY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The Attribute '" +
              field.getName() +
              "' has a cardinality '" +
              associationDisplayName(((IEntityClassField) field).getAssociation()) +
              "' without a 'Mapped by' definition. A 'Mapped by' definition is mandatory for this cardinality.";
    }
  },
  MAPPED_BY_NOT_SUPPORTED(Property.MAPPED_BY)
  {
    @Override
    public String message(IDataClassField field)
    {
      EntityClassFieldAssociation association = ((IEntityClassField) field).getAssociation();
      String message = "The Attribute '" +
              field.getName() +
              "' has a 'Mapped by' definition is not applicable ";
      // Checked first because the switch in associationDisplayName throws NullPointerException on
      // a null association.
      if (association == null)
      {
        return message + "without a cardinality";
      }
      return message + "for the cardinality '" +
              associationDisplayName(association) +
              "'";
    }
  },
  MAPPED_BY_INVALID(Property.MAPPED_BY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The 'Mapped by' definition '" +
              field.getDataClass().getName() +
              "' of the Attribute '" + field.getName() +
              "' is invalid";
    }
  },
  MAPPED_BY_EQUALS(Property.MAPPED_BY)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The Attribute '" +
              field.getName() +
              "' has been used multiple times as a 'Mapped by' definition. " +
              "An Attribute can only be used once as a 'Mapped by' definition";
    }
  },
  /**
   * The upper bound prints as 2147483647, so a length of 0 yields "... It must be a number from 1
   * to 2147483647".
   */
  LENGTH_INVALID(Property.DB_FIELD_LENGTH)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The database field length '" +
              ((IEntityClassField) field).getDatabaseFieldLength() +
              "' of the Attribute '" + field.getName() +
              "' is invalid. It must be a number from 1 to " + Integer.MAX_VALUE;
    }
  },
  /**
   * Expects a length such as "10,2", meaning precision 10 and scale 2.
   */
  PRECISION_SCALE_INVALID(Property.DB_FIELD_LENGTH)
  {
    @Override
    public String message(IDataClassField field)
    {
      return "The database field length '" +
              ((IEntityClassField) field).getDatabaseFieldLength() +
              "' of the Attribute '" + field.getName() +
              "' is invalid. It must follow the format '<precision>,<scale>' " +
              "where <precision> and <scale> are numbers from 1 to " + Integer.MAX_VALUE;
    }
  };

  /**
   * Groups kinds by the part of the attribute they concern; several kinds share one, e.g. four use
   * MAPPED_BY and three use NAME.
   */
  private final Property property;
  
  /**
   * Each constant passes its Property here, and it stays fixed for that constant.
   */
  private DataClassFieldValidationKind(Property property)
  {
    this.property = property;
  }

  public Property property()
  {
    return property;
  }
  
  /**
   * Abstract, so every constant must supply its own body; depending on the kind, the field may
   * have to be an IEntityClassField.
   */
  public abstract String message(IDataClassField field);

  private static String associationDisplayName(EntityClassFieldAssociation association)
  {
    // A switch expression with no default, so adding an EntityClassFieldAssociation constant stops
    // this compiling until a case is added.
    return switch (association) {
      case ONE_TO_ONE -> "One-to-One";
      case ONE_TO_MANY -> "One-to-Many";
      case MANY_TO_ONE -> "Many-to-One";
    };
  }

  /**
   * Parts of an attribute definition that a validation problem can point at.
   */
  public static enum Property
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
}
