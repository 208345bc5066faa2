/*
 * Renames prefixed function calls, by default with prefix p, inside EL expressions of an attribute
 * value and queues the changes as text edits on the shared file content. replaceELs scans the
 * value with a small state machine to find each #{...} or ${...} body, and every configured
 * function is then searched in that body. A hit is replaced only if it is a whole name, its
 * brackets close, and it is not inside a quoted string. Every offset passed on is a file position:
 * the value's file offset plus offsets inside the value and the expression.
 */
package ch.veltavan.ivy.designer.project.internal.convert.jsf;

import ch.veltavan.ivy.designer.project.internal.convert.file.FileContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ElFunctionReplacer
{
  private final FileContent fileContent;

  private enum State
  {
    INIT, TAG, EL, STRING
  }

  private String primefacesPrefix = "p";
  private final List<ElFunction> functions;

  public ElFunctionReplacer(FileContent fileContent, List<ElFunction> functions)
  {
    this.fileContent = fileContent;
    this.functions = functions;
  }

  public void replaceELs(String value, int fromPos)
  {
    // INIT waits for # or $, TAG expects the opening brace, EL is inside an expression, and STRING
    // is inside a single-quoted literal where a closing brace does not end the expression.
    var state = State.INIT;
    int start = 0;
    for (int pos=0; pos<value.length(); pos++)
    {
      var ch = value.charAt(pos);
      switch (ch)
      {
        // A backslash skips the next character, so an escaped quote or brace does not change the
        // state.
        case '\\':
          if (pos + 1 < value.length())
          {
            pos++;
          }
          break;
        case '#':
        case '$':
          if (state == State.INIT)
          {
            state = State.TAG;
          }
          break;
        case '{':
          if (state == State.TAG)
          {
            state = State.EL;
            start = pos + 1;
          }
          break;
        case '\'':
          if (state == State.EL)
          {
            state = State.STRING;
          }
          else if (state == State.STRING)
          {
            state = State.EL;
          }
          break;
        case '}':
          if (state == State.EL)
          {
            // For the value "#{p:foo(x)}" the brace is at 1, so start is 2 and the body "p:foo(x)"
            // is passed on with fromPos + 2.
            String el = value.substring(start, pos);
            replaceEL(el, fromPos + start);
            state = State.INIT;
          }
          break;
        default:
          break;
      }
    }
  }

  private void replaceEL(String el, int fromPos)
  {
    for (var function : functions)
    {
      replaceFunction(el, fromPos, function);
    }
  }

  private void replaceFunction(String el, int fromPos, ElFunction function)
  {
    String name = primefacesPrefix+":"+function.oldName;
    int startPos = 0;
    startPos = el.indexOf(name, startPos);
    while (startPos >= 0)
    {
      int endPos = findEndPos(el, startPos);
      int afterName = startPos + name.length();
      // Rejects prefix hits such as p:foo inside p:fooBar, because the character after the match
      // is an identifier part.
      boolean wholeName = afterName >= el.length() || !Character.isJavaIdentifierPart(el.charAt(afterName));
      if (wholeName && endPos > 0 && isNotInString(el, startPos))
      {
        replaceFunction(function, fromPos, startPos, endPos);
        // Searching resumes after the closing bracket, so a matching call nested in the arguments
        // of a replaced call is not replaced.
        startPos = endPos;
      }
      else
      {
        startPos += name.length();
      }
      startPos = el.indexOf(name, startPos);
    }
  }

  private boolean isNotInString(String el, int startPos)
  {
    // Counts unescaped single quotes before the match. An odd count means the match lies inside a
    // string literal.
    boolean notInString = true;
    for (int pos=0; pos<startPos; pos++)
    {
      var ch = el.charAt(pos);
      switch (ch)
      {
        case '\\':
          if (pos + 1 < el.length())
          {
            pos++;
          }
          break;
        case '\'':
          notInString = !notInString;
          break;
        default:
          break;
      }
    }
    return notInString;
  }

  /**
   * Returns the index of the bracket that closes the first opening bracket outside quotes, or -1.
   * In p:f(a(b)) the counter goes 1, 2, 1, 0, and the last closing bracket is returned.
   */
  private int findEndPos(String el, int startPos)
  {
    int openBrackets = 0;
    boolean string = false;
    for (int pos=startPos; pos<el.length(); pos++)
    {
      var ch = el.charAt(pos);
      switch (ch)
      {
        case '\\':
          if (pos + 1 < el.length())
          {
            pos++;
          }
          break;
        case '\'':
          string = !string;
          break;
        case '(':
          if (!string)
          {
            openBrackets++;
          }
          break;
        case ')':
          if (!string && --openBrackets == 0)
          {
            return pos;
          }
          break;
        default:
          break;
      }
    }
    return -1;
  }

  private void replaceFunction(ElFunction function, int fromPos, int startPos, int endPos)
  {
    var changes = new ArrayList<FileContent.Change>();
    String oldName = primefacesPrefix+":"+function.oldName;
    String newName = primefacesPrefix+":"+function.newName;
    // With fromPos 10 and "p:foo(x)" at 0, the name covers 10 to 15. The additional argument goes
    // in at 17, before the closing bracket, and the postfix at 18, right after it.
    changes.add(new FileContent.Change(fromPos+startPos, fromPos+startPos+oldName.length(), newName));
    if (StringUtils.isNotBlank(function.additionalArgument))
    {
      changes.add(new FileContent.Change(fromPos+endPos, function.additionalArgument));
    }
    if (StringUtils.isNotBlank(function.postfix))
    {
      changes.add(new FileContent.Change(fromPos+endPos+1, function.postfix));
    }
    fileContent.edit(function.message, changes);
  }

  /**
   * Takes effect on later searches, since names are built from the prefix on each call.
   */
  public void setPrimefacesPrefix(String primefacesPrefix)
  {
    this.primefacesPrefix = primefacesPrefix;
  }

  /**
   * oldName and newName exclude the prefix. A blank additionalArgument or postfix adds nothing.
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
