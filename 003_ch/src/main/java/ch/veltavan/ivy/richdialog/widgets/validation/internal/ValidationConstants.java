package ch.veltavan.ivy.richdialog.widgets.validation.internal;

/**
 * Keys used to read the validation configuration from its anything model.
 */
final class ValidationConstants
{
  /** Description for this configuration. Type is {@code String}. */
  static final String CONFIG_DESCRIPTION = "description";
  
  /** An {@code Anything} object, containing the configured fields for this datatype. */
  static final String CONFIG_DATATYPE = "datatypeConfig";
  
  /** Text displayed to the user if validation fails. Type is {@code String}. */
  static final String CONFIG_VALIDATION_MESSAGE = "validationMessage";
  
  /** Severity state of a failed validation. Type is {@code String}. */
  static final String CONFIG_VALIDATION_STATE = "validationState";
  
  /** The ulc-datatype the widget will convert the widget value to. Type is {@code String}. */
  static final String DATATYPE_CLASS = "ulcDatatype";
  
  /** If a scripting format is used, this is the name of the format. Type is {@code String}. */
  static final String FORMAT = "format";
  
  /** This number sets the minimum value of a NUMBER datatype. Type is {@code Double}. */
  static final String NUM_MIN = "min";
  
  /** This number sets the maximum value of a NUMBER datatype. Type is {@code Double}. */
  static final String NUM_MAX = "max";
  
  /** This string defines the regular expression used to validate the String-Widget value. Type is {@code String}. */
  static final String REX_VALIDATION_EXPR = "validationExpression";
  
  /** This string defines the regular expression used to filter the input of user into the Text-Widget. Type is {@code String}. */
  static final String REX_INPUT_FILTER_EXPR = "inputFilterExpression";
  
  /** An integer specifying the maximum length the widget can handle. Type is {@code int}. */
  static final String STR_MAX_LENGTH = "maxLength";

  /**
   * Not instantiable; the class only holds keys. A key missing from a model falls back to the
   * reader's default, for example ".*" for the expressions, -1 for maxLength and the full double
   * range for min and max.
   */
  private ValidationConstants()
  {
  }

}
