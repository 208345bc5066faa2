/*
 * Enumerates the assignment operators and maps each one to its source symbol and, for compound
 * forms, to the binary operator method that computes the new value, so that a += b becomes the "+"
 * operation followed by a store.
 */
package ch.veltavan.ivy.scripting.internal.language;

public enum AssignmentOperator
{
  ASSIGN,
  PLUS_ASSIGN, MINUS_ASSIGN,
  TIMES_ASSIGN, DIVIDE_ASSIGN,
  MOD_ASSIGN,
  POWER_ASSIGN;
  
  String toSymbol()
  {
    switch(this)
    {
    case ASSIGN:
      return "=";
    case PLUS_ASSIGN:
      return "+=";
    case MINUS_ASSIGN:
      return "-=";
    case TIMES_ASSIGN:
      return "*=";
    case DIVIDE_ASSIGN:
      return "/=";
    case POWER_ASSIGN:
      return "**=";
    case MOD_ASSIGN:
      return "%=";
    default:
      assert false: "Unexpected operator " +this;
      return null;
    }
  }
  
  /**
   * Plain ASSIGN has no operator method and throws, so callers must handle it before asking for a
   * method name.
   */
  public String toMethodName()
  {
    switch(this)
    {
    case ASSIGN:
      throw new IllegalArgumentException();
    case PLUS_ASSIGN:
      return "+";
    case MINUS_ASSIGN:
      return "-";
    case TIMES_ASSIGN:
      return "*";
    case DIVIDE_ASSIGN:
      return "/";
    case MOD_ASSIGN:
      return "%";
    case POWER_ASSIGN:
      return "**";
    default:
      assert false: "Unexpected operator " +this;
      return null;
    }
  }

}
