/*
 * Numeric ids of the terminal tokens of the permission rule language, together with their
 * printable names used for diagnostics.
 */
package ch.veltavan.ivy.security.internal.permission;

public interface Symbols
{
  /**
   * Each id equals its name's index in terminalNames, from EOF = 0 to ILLEGAL = 20; for example
   * AND = 3 and terminalNames[3] is AND, so changing an id without moving its name breaks
   * diagnostics.
   */
  public static final int ANY = 9;
  public static final int SESSION = 5;
  public static final int THIS = 17;
  public static final int PERMISSION = 19;
  public static final int OF = 11;
  public static final int EOF = 0;
  public static final int ALL = 8;
  public static final int OWNS = 18;
  public static final int ILLEGAL = 20;
  public static final int IDENTIFIER = 15;
  public static final int error = 1;
  public static final int OR = 2;
  public static final int AT = 12;
  public static final int IN = 7;
  public static final int L_PARENT = 13;
  public static final int R_PARENT = 14;
  public static final int SYSTEM = 4;
  public static final int MATCHES = 6;
  public static final int DOT = 16;
  public static final int AND = 3;
  public static final int IS = 10;
  /** Table of the terminal symbol names.  Used for diagnostics. */
  public static final String terminalNames[] = 
  {
    "EOF",
    "error",
    "OR",
    "AND",
    "SYSTEM",
    "SESSION",
    "MATCHES",
    "IN",
    "ALL",
    "ANY",
    "IS",
    "OF",
    "AT",
    "L_PARENT",
    "R_PARENT",
    "IDENTIFIER",
    "DOT",
    "THIS",
    "OWNS",
    "PERMISSION",
    "ILLEGAL"
  };
}
