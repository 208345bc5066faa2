package ch.veltavan.ivy.system;

/**
 * This enumerator specifies the datatypes used and format
 * of system properties.
 */
public enum UserInterfaceFormat
{
  /**
   * Used to specify invisible format
   */
  INVISIBLE, 
  /**
   * Used to specify boolean format.
   */
  ON_OFF, 
  /**
   * Used to specify boolean format.
   */
  TRUE_FALSE, 
  /**
   * Used to specify boolean format.
   */
  YES_NO,
  /**
   * Used to specify Integer format.
   */
  NUMBER, 
  /**
   * Used to specify string format.
   */
  STRING,
  /**
   * Used to specify password format.
   */
  PASSWORD,
  /**
   * Used to specify daytime format.
   */
  DAYTIME,
  /**
   * Used to specify enum format.
   */
  ENUMERATION;
}
