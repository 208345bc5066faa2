/*
 * Defines the integer code of every terminal token, from end of input and the error token through
 * operators, punctuation, keywords, literals and identifiers, plus a table of their printable
 * names. Each code equals its position in terminalNames, so terminalNames[code] yields the
 * constant's own name: terminalNames[IDENTIFIER] is "IDENTIFIER" at index 62. The codes run
 * without gaps from 0 to 67. A new token therefore needs both a constant and a name inserted at
 * the matching index, or every later name lookup shifts by one.
 */
package ch.veltavan.ivy.scripting.internal.language;

public interface Symbols
{
  /**
   * Code 0 marks the end of input, and as the first entry it also sits at index 0 of the name
   * table.
   */
  public final static int EOF = 0;
  public final static int error = 1;
  public final static int ASSIGN = 2;
  public final static int OR_OR = 3;
  public final static int AND_AND = 4;
  public final static int OR = 5;
  public final static int XOR = 6;
  public final static int AND = 7;
  public final static int EQ = 8;
  public final static int NOT_EQ_J = 9;
  public final static int NOT_EQ_P = 10;
  public final static int GREATER = 11;
  public final static int LESS_EQ = 12;
  public final static int GREATER_EQ = 13;
  public final static int LESS = 14;
  public final static int GENERIC_TYPE_OPEN = 15;
  public final static int PLUS = 16;
  public final static int PLUS_PLUS = 17;
  public final static int MINUS = 18;
  public final static int MINUS_MINUS = 19;
  public final static int TIMES = 20;
  public final static int DIVIDE = 21;
  public final static int MOD = 22;
  public final static int POWER = 23;
  public final static int PLUS_ASSIGN = 24;
  public final static int MINUS_ASSIGN = 25;
  public final static int TIMES_ASSIGN = 26;
  public final static int DIVIDE_ASSIGN = 27;
  public final static int MOD_ASSIGN = 28;
  public final static int POWER_ASSIGN = 29;
  public final static int SHIFT_L = 30;
  public final static int SHIFT_R = 31;
  public final static int SHIFT_R_SIGN = 32;
  public final static int NOT = 33;
  public final static int TILDE = 34;
  public final static int SEMI = 35;
  public final static int COLON = 36;
  public final static int DOT = 37;
  public final static int COMMA = 38;
  public final static int QUESTION = 39;
  public final static int L_PARENT = 40;
  public final static int R_PARENT = 41;
  public final static int L_BRACKET = 42;
  public final static int R_BRACKET = 43;
  public final static int L_BRACE = 44;
  public final static int R_BRACE = 45;
  public final static int IF = 46;
  public final static int ELSE = 47;
  public final static int FOR = 48;
  public final static int WHILE = 49;
  public final static int BREAK = 50;
  public final static int CONTINUE = 51;
  public final static int TRUE = 52;
  public final static int FALSE = 53;
  public final static int NULL = 54;
  public final static int IF_MACRO = 55;
  public final static int NEW = 56;
  public final static int INSTANCEOF = 57;
  public final static int AS = 58;
  public final static int IMPORT = 59;
  public final static int IS_INITIALIZED = 60;
  public final static int CONSTANT_LITERAL = 61;
  public final static int IDENTIFIER = 62;
  public final static int HASH_IDENTIFIER = 63;
  public final static int ILLEGAL = 64;
  public final static int TRY = 65;
  public final static int CATCH = 66;
  public final static int FINALLY = 67;

  /**
   * Indexed by token code. It holds 68 names, one per constant from EOF to FINALLY, in the same
   * order. The trailing comma after the last entry is legal in a Java array initializer and adds
   * no element.
   */
  public final static String[] terminalNames = new String[]
  { "EOF",
    "error",
    "ASSIGN",
    "OR_OR",
    "AND_AND",
    "OR",
    "XOR",
    "AND",
    "EQ",
    "NOT_EQ_J",
    "NOT_EQ_P",
    "GREATER",
    "LESS_EQ",
    "GREATER_EQ",
    "LESS",
    "GENERIC_TYPE_OPEN",
    "PLUS",
    "PLUS_PLUS",
    "MINUS",
    "MINUS_MINUS",
    "TIMES",
    "DIVIDE",
    "MOD",
    "POWER",
    "PLUS_ASSIGN",
    "MINUS_ASSIGN",
    "TIMES_ASSIGN",
    "DIVIDE_ASSIGN",
    "MOD_ASSIGN",
    "POWER_ASSIGN",
    "SHIFT_L",
    "SHIFT_R",
    "SHIFT_R_SIGN",
    "NOT",
    "TILDE",
    "SEMI",
    "COLON",
    "DOT",
    "COMMA",
    "QUESTION",
    "L_PARENT",
    "R_PARENT",
    "L_BRACKET",
    "R_BRACKET",
    "L_BRACE",
    "R_BRACE",
    "IF",
    "ELSE",
    "FOR",
    "WHILE",
    "BREAK",
    "CONTINUE",
    "TRUE",
    "FALSE",
    "NULL",
    "IF_MACRO",
    "NEW",
    "INSTANCEOF",
    "AS",
    "IMPORT",
    "IS_INITIALIZED",
    "CONSTANT_LITERAL",
    "IDENTIFIER",
    "HASH_IDENTIFIER",
    "ILLEGAL",
    "TRY",
    "CATCH",
    "FINALLY",
  };
}
