package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.CoTypeGroup;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets the validator read these values from an annotated class while the program
 * runs. Only types can carry it. Quotes in the message are doubled because MessageFormat treats a
 * single quote as an escape, so each '' prints as one quote.
 */
@Retention (RetentionPolicy.RUNTIME)
@Target ({ElementType.TYPE})
public @interface SupportedCOTypes
{
  /**
   * @return the level of the validation result. Default value is {@link ValidationLevel.WARNING}.
   */
  ValidationLevel level () default ValidationLevel.WARNING;

  /**
   * @return The message that should be shown in case of a invalid input.<br>
   * Default value is <code>Content Object type ''{0}'' is not
   * supported in ''{1}''</code>.<br><br>
   * Usage: <code>Content Object types ''{0}'' is invalid in ''{1}''</code><br>
   * {0} is the found invalid type<br>
   * {1} is the specified attribute
   * @see {@link MessageFormat}
   */
  String message () default "Content Object type ''{0}'' is not supported in ''{1}''";

  /**
   * @return An array of attributes that should be verified
   */
  Attribute[] attributes ();

  /**
   * @return The Content Object types that are allowed for the <code>attribute</code>
   */
  CoType[] coTypes ();

  /**
   * @return The Content Object type groups that are allowed for the <code>attribute</code>
   */
  CoTypeGroup[] coTypeGroups () default {};
}
