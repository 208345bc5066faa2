/*
 * Rewrites calls to renamed functions inside the EL expressions of one attribute value and records
 * each rewrite as an edit on the shared FileContent. replaceELs finds each #{...} or ${...} body,
 * and replaceEL tries every configured ElFunction on it. replaceFunction then locates the prefixed
 * old name with its parenthesised argument list and queues the name, argument and postfix changes.
 * All offsets passed along are absolute positions in the file, so the edits are computed against
 * the original text and applied later by FileContent. The prefix defaults to p until
 * setPrimefacesPrefix supplies the one the file declares.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import ch.veltavan.ivy.project.conversion.file.FileContent;
import ch.veltavan.ivy.project.conversion.file.FileContent.Range;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ElFunctionReplacer
{
  private final FileContent fileContent;

  private enum State
  {
    INIT,
    TAG,
    EL,
    STRING
  }

  /**
   * Used to build both the searched name and the replacement name; it changes only through
   * setPrimefacesPrefix, so ELs processed before that call use p.
   */
  private String primefacesPrefix = "p";

  private final List<ElFunction> functions;

  public ElFunctionReplacer(FileContent fileContent, List<ElFunction> functions)
  {
    this.fileContent = fileContent;
    this.functions = functions;
  }

  /**
   * fromPos is the file offset of value's first character, so a body starting at index start in
   * value sits at fromPos + start in the file.
   */
  public void replaceELs(String value, int fromPos)
  {
    // <h:outputText value="' #{tables.commentsTable} '"
    State state = State.INIT;
    int start = 0;
    for (int pos=0; pos<value.length(); ++pos)
    {
      char ch = value.charAt(pos);
      switch (ch)
      {
        // A '#' or '$' arms the scan and the next '{' opens an EL; '#', '$' and '{' seen inside an
        // EL change nothing, so the body ends at the first '}' outside a quoted string.
        case '#', '$' -> { if (state == State.INIT) state = State.TAG; }
        case '{' -> { if (state == State.TAG) { state = State.EL; start = pos + 1;} } // start after {
        case '}' -> {
          if (state == State.EL)
          {
            String el = value.substring(start, pos);
            replaceEL(el, fromPos + start);
            state = State.INIT;
          }
        }
        // Single quotes toggle string mode only inside an EL, so the '}' in 'a}b' does not close
        // the expression; a backslash skips the following character in any state, so an escaped
        // quote or brace does not count.
        case '\'' -> { if (state == State.EL) state = State.STRING; else if (state == State.STRING) state = State.EL; }
        case '\\' -> { if (pos+1 < value.length()) ++pos; }
        default -> { }
      }
    }
  }

  private void replaceEL(String el, int fromPos)
  {
    // #{tables.commentsTable}
    for (ElFunction function : functions)
    {
      replaceFunction(el, fromPos, function);
    }
  }

  private void replaceFunction(String el, int fromPos, ElFunction function)
  {
    String name = primefacesPrefix + ":" + function.oldName; // p:dataList
    int startPos = 0;
    // Example with name p:dataList: in "p:dataList(a)" the name starts at 0 and findEndPos returns
    // 12, the closing parenthesis. "p:dataListX(a)" is rejected because X is an identifier
    // character, and an occurrence with no closing parenthesis gets -1 and is skipped.
    for (startPos = el.indexOf(name, startPos); // "#{p:dataList (header) value=.... }
            startPos >= 0; startPos = el.indexOf(name, startPos))
    {
      int endPos = findEndPos(el, startPos);
      int afterName = startPos + name.length();
      boolean wholeName = afterName >= el.length() || !Character.isJavaIdentifierPart(el.charAt(afterName));
      if (wholeName && endPos > 0 && isNotInString(el, startPos))
      {
        // match
        replaceFunction(function, fromPos, new Range(startPos, endPos));
        // Resuming after the closing parenthesis skips any occurrence nested in the matched call's
        // arguments.
        startPos = endPos;
      }
      else
      {
        // no match, continue search after the name
        startPos += name.length();
      }
    }
  }

  /**
   * Counts the single quotes before startPos, skipping escaped characters; an odd count means the
   * name lies inside a string literal and is left alone.
   */
  private boolean isNotInString(String el, int startPos)
  {
    boolean notInString = true;
    for (int pos=0; pos<startPos; ++pos)
    {
      char ch = el.charAt(pos);
      switch (ch)
      {
        case '\'' -> { notInString = !notInString; }
        case '\\' -> { if (pos+1 < el.length()) ++pos; }
        default -> { }
      }
    }
    return notInString;
  }

  /**
   * Returns the index of the ')' that brings the parenthesis depth back to zero, ignoring
   * parentheses inside quotes, or -1 when no such ')' exists in el.
   */
  private int findEndPos(String el, int startPos)
  {
    int openBrackets = 0;
    boolean string = false;
    for (int pos = startPos; pos < el.length(); ++pos)
    {
      var ch = el.charAt(pos);
      switch (ch)
      {
        case '(' -> {
          if (!string) {++openBrackets;}
        }
        case ')' -> {
          if (!string)
          {
            --openBrackets;
            if (openBrackets == 0) {
              return pos;
            }
          }
        }
        case '\'' -> { string = !string; }
        case '\\' -> { if (pos+1 < el.length()) ++pos; }
        default -> { }
      }
    }
    return -1;
  }

  private void replaceFunction(ElFunction function, int fromPos, Range range)
  {
    // #{p:dataList (header) value=#{bean... ...}}
    //                       ^ pos
    String oldName = primefacesPrefix + ":" + function.oldName; // p:dataList
    String newName = primefacesPrefix + ":" + function.newName; // p:dataTable

    var changes = new ArrayList<FileContent.Change>();

    // All changes use the original offsets: the name span is replaced, additionalArgument goes
    // right before ')' and postfix right after it. With fromPos 100 and range 0..12 for
    // p:dataList(a), the name span is 100..110, the argument is inserted at 112 and the postfix at
    // 113.
    Range changeRange = new Range(fromPos + range.startPosition(), fromPos + range.startPosition() + oldName.length());
    changes.add(new FileContent.Change(changeRange, newName)); // replacement

    if (StringUtils.isNotBlank(function.additionalArgument))
    {
      changes.add(new FileContent.Change(fromPos + range.endPosition(), function.additionalArgument)); // add argument at end
    }
    if (StringUtils.isNotBlank(function.postfix))
    {
      changes.add(new FileContent.Change(fromPos + range.endPosition() + 1, function.postfix)); // add postfix after function
    }
    fileContent.edit(function.message, changes);
  }

  public void setPrimefacesPrefix(String primefacesPrefix)
  {
    this.primefacesPrefix = primefacesPrefix;
  }

  /**
   * One function rename: the old and new names without prefix, optional text inserted before the
   * closing parenthesis or after the call, and the log message for the edit.
   */
  static final class ElFunction
  {
    final String oldName;
    final String newName;
    final String additionalArgument;
    final String postfix;
    final String message;

    ElFunction(String oldName, String newName, String additionalArgument, String postfix, String message)
    {
      this.oldName = oldName;
      this.newName = newName;
      this.additionalArgument = additionalArgument;
      this.postfix = postfix;
      this.message = message;
    }
  }
}
