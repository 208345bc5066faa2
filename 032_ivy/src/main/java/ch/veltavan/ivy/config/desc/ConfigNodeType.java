package ch.veltavan.ivy.config.desc;

/**
 * This class describes primitive types and wrapper types, with which a java
 * class member value is represented in i18n-configuration class description.
 */
public enum ConfigNodeType
{
  
  /**
   * A string type which accepts plain html
   **/
  HTML,

  /** 
   * A string type which signals any plain text
   */
  STRING,
  
  /** 
   * A string type which signals whether an boolean vaule should be presented
   */
  BOOLEAN,

  /** 
   * A html color value
   */
  HTML_COLOR,

  /** 
   * A paint value
   */
  PAINT,

  /**
   * A integer is represented. This implies that the argline contains int value
   * of missing length.
   */
  INTEGER,
  
  /**
   * A float value is represented. This implies that the argline contains an
   * non-sealed float
   */
  FLOAT,
  
  /**
   * A list of strings make up one entry. is defined by the entries in the
   * argline.
   */
  LIST,
  /**
   * A font representation
   */
  FONT,

  /**
   * signals a configuration entry representing a script attribute
   */
  SCRIPT_ATTRIBUTE,

  /**
   * Signals a scriptabl LIST wrapper.
   */
  SCRIPTABLE_LIST(LIST),
  
  /**
   * Signals a scriptabl PAINT wrapper.
   */
  SCRIPTABLE_PAINT(PAINT),

  /**
   * Signals a scriptabl INTEGER wrapper.
   */
  SCRIPTABLE_INTEGER(INTEGER);
  
  /**
   * attribute stroing the base type of this type, in case of multiline editing
   */
  private ConfigNodeType fBaseConfigType = null;

  /**
   * No base configuration type
   */
  ConfigNodeType()
  {
  }
  
  /**
   * Defines a wrapper
   * @param baseConfigType the wrapped base type
   */
  ConfigNodeType(ConfigNodeType baseConfigType)
  {
    // A base type must be declared before its wrapper. Enum constants are created in declaration
    // order, and a later one cannot be referenced here.
    fBaseConfigType = baseConfigType;
  }
  
  /**
   * Indicates if this type is meant to wrap another type.
   * This is indicated by
   * a base type being set.
   * @return <code>true</code> if this type has a base type
   */
  public boolean isWrapper()
  {
    // Only types built with a base type are wrappers: SCRIPTABLE_LIST, SCRIPTABLE_PAINT and
    // SCRIPTABLE_INTEGER.
    if (fBaseConfigType != null)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Delivers the base type, if this type is a wrapper.
   * @see #isWrapper()
   * @return base type, <code>null</code> for a non-wrapper directly (extending properties).
   */
  public ConfigNodeType getBaseConfigType()
  {
    // Null for every non-wrapper type, so check isWrapper before use.
    return fBaseConfigType;
  }
}
