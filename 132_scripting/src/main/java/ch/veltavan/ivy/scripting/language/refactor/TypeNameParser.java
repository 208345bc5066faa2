/*
 * Finds the type name inside the text of one instruction and returns it with its character offset.
 * Variable declarations, static access and constructor calls are handled by cutting the string,
 * and type operations by a backward character scan. Each parse method only reads the stored
 * instruction, so one parser can serve several calls.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

class TypeNameParser {

  private final String instruction;

  /**
   * States of the backward scan in parseTypeOperation: inside a name segment, just past a dot, or
   * in whitespace left of the name.
   */
  private enum State {
    TYPE, DOT, WHITESPACE
  }

  TypeNameParser(String instruction) {
    this.instruction = instruction;
  }


  ParsedTypeName parseVariableDeclaration() {
    // "java.util.List l = x" becomes "java.util.List l", and cutting off the last word leaves
    // "java.util.List".
    var varDecl = StringUtils.substringBefore(instruction, "=").trim();
    var type = removeNonWhitespaceFromEnd(varDecl);
    return new ParsedTypeName(type.trim(), countLeadingWhitespaces(type));
  }

  ParsedTypeName parseStaticAccess() {
    return new ParsedTypeName(instruction, 0);
  }

  ParsedTypeName parseConstructor() {
    var type = StringUtils.substringBefore(instruction, "(").trim();
    // substringAfter returns an empty string when there is no "new", which gives an empty name at
    // start 0. indexOf finds the first occurrence of the name in the instruction.
    type = StringUtils.substringAfter(type, "new").trim();
    return new ParsedTypeName(type, Strings.CS.indexOf(instruction, type));
  }

  /**
   * Scans right to left and stops at the first non-dot character that has whitespace to its right
   * that was not next to a dot. For "o instanceof java . util.List", each dot switches to DOT, so
   * the spaces around it are kept, and the "f" of instanceof ends the scan. The name reaches the
   * end of the text, so its start is the total length minus the name length. Throws when nothing
   * precedes the name.
   */
  ParsedTypeName parseTypeOperation() {
    var state = State.TYPE;
    for (int pos = instruction.length() - 1; pos >= 0; pos--) {
      var ch = instruction.charAt(pos);
      if (Character.isWhitespace(ch)) {
        if (state == State.TYPE) {
          state = State.WHITESPACE;
        }
        continue;
      }
      if (ch == '.') {
        state = State.DOT;
        continue;
      }
      if (Character.isWhitespace(ch)) {
        // skip
      }
      else if (state == State.DOT) {
        state = State.TYPE;
      }
      else if (state == State.WHITESPACE) {
        // pos+1 is the whitespace just passed, and trim removes any further spaces before the
        // name.
        var type = instruction.substring(pos + 2).trim();
        return new ParsedTypeName(type, instruction.length() - type.length());
      }
    }
    throw new IllegalArgumentException("Cannot parse type in "+instruction);
  }

  private int countLeadingWhitespaces(String str) {
    for (int pos = 0; pos < str.length(); pos++) {
      var ch = str.charAt(pos);
      if (!Character.isWhitespace(ch)) {
        return pos;
      }
    }
    return str.length();
  }

  /**
   * Cuts off the last whitespace-separated word and the single whitespace before it. Text without
   * whitespace is returned whole.
   */
  private String removeNonWhitespaceFromEnd(String varDecl) {
    for (int pos = varDecl.length() - 1; pos >= 0; pos--) {
      var ch = varDecl.charAt(pos);
      if (Character.isWhitespace(ch)) {
        return StringUtils.substring(varDecl, 0, pos);
      }
    }
    return varDecl;
  }

  /**
   * Immutable result pair. The private constructor means only the parser creates it.
   */
  static final class ParsedTypeName {
    private final int start; // in instr
    private final String name;

    private ParsedTypeName(String name, int start) {
      this.name = name;
      this.start = start;
    }

    int start() {
      return this.start;
    }

    String name() {
      return name;
    }
  }
}
