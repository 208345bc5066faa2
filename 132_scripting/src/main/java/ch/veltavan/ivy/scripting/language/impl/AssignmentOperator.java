/*
 * Enumerates the IvyScript assignment operators and maps each one to its source symbol and, for
 * the compound forms, to the name of the underlying binary operator.
 */
package ch.veltavan.ivy.scripting.language.impl;

/**
 * Assignment operators of IvyScript.
 */
public enum AssignmentOperator {
  /**
   * "="
   */
  ASSIGN,
  /**
   * "+="
   */
  PLUS_ASSIGN,
  /**
   * "-="
   */
  MINUS_ASSIGN,
  /**
   * "*="
   */
  TIMES_ASSIGN,
  /**
   * "/="
   */
  DIVIDE_ASSIGN,
  /**
   * "%="
   */
  MOD_ASSIGN,
  /**
   * "**="
   */
  POWER_ASSIGN;

  /**
   * Package-private; it yields the operator text as written in a script, for example "**=" for
   * POWER_ASSIGN.
   */
  String toSymbol() {
    String s;
    switch (this) {
      case ASSIGN:
        s = "=";
        break;
      case PLUS_ASSIGN:
        s = "+=";
        break;
      case MINUS_ASSIGN:
        s = "-=";
        break;
      case TIMES_ASSIGN:
        s = "*=";
        break;
      case DIVIDE_ASSIGN:
        s = "/=";
        break;
      case MOD_ASSIGN:
        s = "%=";
        break;
      case POWER_ASSIGN:
        s = "**=";
        break;
      default:
        s = null;
    }
    return s;
  }

  /**
   * Drops the trailing "=" from a compound operator, so MINUS_ASSIGN gives "-". Plain ASSIGN has
   * no operator part and throws IllegalArgumentException.
   */
  public String toMethodName() {
    String s;
    switch (this) {
      case ASSIGN:
        throw new IllegalArgumentException();
      case PLUS_ASSIGN:
        s = "+";
        break;
      case MINUS_ASSIGN:
        s = "-";
        break;
      case TIMES_ASSIGN:
        s = "*";
        break;
      case DIVIDE_ASSIGN:
        s = "/";
        break;
      case MOD_ASSIGN:
        s = "%";
        break;
      case POWER_ASSIGN:
        s = "**";
        break;
      default:
        s = null;
    }
    return s;
  }
}
