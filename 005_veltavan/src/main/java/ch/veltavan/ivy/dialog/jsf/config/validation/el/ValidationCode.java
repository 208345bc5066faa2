package ch.veltavan.ivy.dialog.jsf.config.validation.el;

import ch.veltavan.api.API;

/**
 * Codes compare by their string, so a new instance with the same text equals the constant.
 */
public record ValidationCode(String code) {

  /** The last part of the EL that you specified does not match any of the expected types. */
  public static final ValidationCode INVALID_TYPE = new ValidationCode("invalid-type");
  /** There exists no <code>@Named</code> bean with the given name in the first part of your EL-expression.  */
  public static final ValidationCode MISSING_BEAN_VARIABLE  = new ValidationCode("missing-bean-variable");
  /** There exists no function with the given name.  */
  public static final ValidationCode MISSING_FUNCTION = new ValidationCode("missing-function");
  /** There exists a cyclic {@code f:setPropertyActionListener}-dependency.  */
  public static final ValidationCode LOCAL_VAR_CIRCULAR_DEPENDENCY = new ValidationCode("local-var-circular-dependency");
  /** There exists no public method with the given name (and parameters).  */
  public static final ValidationCode MISSING_METHOD = new ValidationCode("missing-method");
  /** The passed-in method-arguments do not match the signature of the method.  */
  public static final ValidationCode INVALID_METHOD_ARGUMENTS = new ValidationCode("invalid-method-arguments");
  /** There exists no public property or method with the given name (and parameters).  */
  public static final ValidationCode MISSING_METHOD_OR_PROPERTY = new ValidationCode("missing-property");
  /** The passed-in  EL-expression could not be parsed.  */
  public static final ValidationCode SYNTAX_ERROR = new ValidationCode("syntax-error");
  /** You are eligible to replace this EL element with a more modern one.  */
  public static final ValidationCode DEPRECATED = new ValidationCode("deprecated");
  /** The bean has no scope annotation.  */
  public static final ValidationCode UNSCOPED_BEAN = new ValidationCode("unscoped-bean");

  public ValidationCode {
    // A null or blank code is rejected at construction, so every code carries readable text.
    API.checkParameterNotBlank(code, "code");
  }
}
