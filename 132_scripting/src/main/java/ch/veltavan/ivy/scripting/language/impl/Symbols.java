/*
 * Numbers the parser's terminal symbols consecutively, with no gaps, from 0 (EOF) to 67 (FINALLY),
 * and pairs each with its name in terminalNames. The array order must follow the numbers exactly.
 * Adding, removing or reordering a symbol means changing both places, or lookups return the wrong
 * name. Interface constants are implicitly public static final.
 */
package ch.veltavan.ivy.scripting.language.impl;

/**
 * Terminal symbols of the parser. {@link #terminalNames} is indexed by the symbol values.
 */
public interface Symbols
{
  /**
   * EOF and error take the first two values, 0 and 1.
   */
  int EOF = 0;
  int error = 1;
  int ASSIGN = 2;
  int OR_OR = 3;
  int AND_AND = 4;
  int OR = 5;
  int XOR = 6;
  int AND = 7;
  int EQ = 8;
  int NOT_EQ_J = 9;
  int NOT_EQ_P = 10;
  int GREATER = 11;
  int LESS_EQ = 12;
  int GREATER_EQ = 13;
  int LESS = 14;
  int GENERIC_TYPE_OPEN = 15; // NewClassName<generictypes>()
  int PLUS = 16;
  int PLUS_PLUS = 17;
  int MINUS = 18;
  int MINUS_MINUS = 19;
  int TIMES = 20;
  int DIVIDE = 21;
  int MOD = 22;
  int POWER = 23;
  int PLUS_ASSIGN = 24;
  int MINUS_ASSIGN = 25;
  int TIMES_ASSIGN = 26;
  int DIVIDE_ASSIGN = 27;
  int MOD_ASSIGN = 28;
  int POWER_ASSIGN = 29;
  int SHIFT_L = 30;
  int SHIFT_R = 31;
  int SHIFT_R_SIGN = 32;
  int NOT = 33;
  int TILDE = 34;
  int SEMI = 35;
  int COLON = 36;
  int DOT = 37;
  int COMMA = 38;
  int QUESTION = 39;
  int L_PARENT = 40;
  int R_PARENT = 41;
  int L_BRACKET = 42;
  int R_BRACKET = 43;
  int L_BRACE = 44;
  int R_BRACE = 45;
  int IF = 46;
  int ELSE = 47;
  int FOR = 48;
  int WHILE = 49;
  int BREAK = 50;
  int CONTINUE = 51;
  int TRUE = 52;
  int FALSE = 53;
  int NULL = 54;
  int IF_MACRO = 55;
  int NEW = 56;
  int INSTANCEOF = 57;
  int AS = 58;

  int IMPORT = 59;
  int IS_INITIALIZED = 60;

  int CONSTANT_LITERAL = 61;
  int IDENTIFIER = 62;
  int HASH_IDENTIFIER = 63;
  int ILLEGAL = 64;

// Exception Handling
  int TRY = 65;
  int CATCH = 66;
  int FINALLY = 67;

  /**
   * Holds 68 names, one per symbol value, so terminalNames[symbol] gives that symbol's name, e.g.
   * terminalNames[DOT] is terminalNames[37], "DOT".
   */
  public static final String[] terminalNames =
          {
            "EOF", "error",
            "ASSIGN", "OR_OR", "AND_AND", "OR", "XOR", "AND", "EQ",
            "NOT_EQ_J", "NOT_EQ_P", "GREATER", "LESS_EQ", "GREATER_EQ",
            "LESS", "GENERIC_TYPE_OPEN", "PLUS", "PLUS_PLUS", "MINUS",
            "MINUS_MINUS", "TIMES", "DIVIDE", "MOD", "POWER",
            "PLUS_ASSIGN", "MINUS_ASSIGN", "TIMES_ASSIGN",
            "DIVIDE_ASSIGN", "MOD_ASSIGN", "POWER_ASSIGN",
            "SHIFT_L", "SHIFT_R", "SHIFT_R_SIGN",
            "NOT", "TILDE",
            "SEMI", "COLON", "DOT", "COMMA", "QUESTION",
            "L_PARENT", "R_PARENT", "L_BRACKET", "R_BRACKET",
            "L_BRACE", "R_BRACE",
            "IF", "ELSE", "FOR", "WHILE", "BREAK", "CONTINUE",
            "TRUE", "FALSE", "NULL", 
            "IF_MACRO", "NEW", "INSTANCEOF", "AS",
            "IMPORT", "IS_INITIALIZED",
            "CONSTANT_LITERAL", "IDENTIFIER", "HASH_IDENTIFIER",
            "ILLEGAL",
            "TRY", "CATCH", "FINALLY"
  };
}
