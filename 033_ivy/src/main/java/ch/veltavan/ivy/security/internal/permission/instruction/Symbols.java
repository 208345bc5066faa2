/*
 * Token ids for the permission rule grammar, shared by the parser and scanner, together with their
 * display names.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

public interface Symbols
{
  public final static int AND = 3;
  public final static int IS = 10;
  public final static int SESSION = 5;
  public final static int OR = 2;
  public final static int IN = 7;
  public final static int ALL = 8;
  public final static int L_PARENT = 13;
  public final static int IDENTIFIER = 15;
  public final static int R_PARENT = 14;
  public final static int AT = 12;
  public final static int ILLEGAL = 20;
  public final static int PERMISSION = 19;
  public final static int OF = 11;
  public final static int THIS = 17;
  public final static int EOF = 0;
  public final static int ANY = 9;
  public final static int SYSTEM = 4;
  public final static int OWNS = 18;
  public final static int MATCHES = 6;
  public final static int error = 1;
  public final static int DOT = 16;
       
  /**
   * Indexed by token id: each constant equals the position of its own name, for example AND is 3
   * and terminalNames[3] is "AND".
   */
  final static String terminalNames[] = new String[] {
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
      "ILLEGAL",
  };
}
