package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Splits parameter strings on top-level commas.
 */
public final class ParameterExtractor
{

  private ParameterExtractor()
  {
    // hide utility class constructor
  }

  private static final char PARAMETER_SEPARATOR = ',';
  /**
   * The open and close arrays are matched by index, so their order must stay aligned.
   */
  private static final char[] WRAPPER_OPEN_CHARS =
  {'\'', '"', '('};

  private static final char[] WRAPPER_CLOSE_CHARS =
  {'\'', '"', ')'};

  /**
   * Extracts a list of parameters from a string in the form <code>param1,...,paramN</code>.
   * Separators inside quotes or parentheses do not split a parameter.<br />
   * Always returns a list with the extracted parameters:
   * <table>
   * <tr>
   * <td><code>extract(null);</code></td>
   * <td>&rarr; empty list</td>
   * </tr>
   * <tr>
   * <td><code>extract("");</code></td>
   * <td>&rarr; empty list</td>
   * </tr>
   * <tr>
   * <td><code>extract("  ");</code></td>
   * <td>&rarr; empty list</td>
   * </tr>
   * <tr>
   * <td><code>extract("logic.getSomeValues()");</code></td>
   * <td>&rarr; {"logic.getSomeValues()"}</td>
   * </tr>
   * <tr>
   * <td><code>extract("2,3");</code></td>
   * <td>&rarr; {"2", "3"}</td>
   * </tr>
   * <tr>
   * <td><code>extract("createLog(1),createLog(log(res.getValue(5)))");</code></td>
   * <td>&rarr; {"createLog(1)", "createLog(log(res.getValue(5)))"}</td>
   * </tr>
   * <tr>
   * <td><code>extract("5, '{ a : 2, b : 3 }'");</code></td>
   * <td>&rarr; {"5", "'{ a : 2, b : 3 }'"}</td>
   * </tr>
   * <tr>
   * <td><code>extract("'foo,bar'");</code></td>
   * <td>&rarr; {"'foo,bar'"}</td>
   * </tr>
   * </table>
   * 
   * @param paramsString a parameter string to extract (can be null or empty)
   * @return a list with the extracted parameters
   */
  @SuppressWarnings("squid:S3776")
  public static List<String> extract(String paramsString)
  {
    List<String> parameters = new ArrayList<>();
    if (StringUtils.isBlank(paramsString))
    {
      return parameters;
    }
    // Holds the currently open quotes and parentheses. A comma splits only while it is empty. An
    // unbalanced "(a,b" never empties, so it stays one parameter.
    Stack<Character> stack = new Stack<>();
    String trimedParams = paramsString.trim();
    char[] chars = trimedParams.toCharArray();
    int nextCutIndex = 0;
    for (int i = 0; i < chars.length; i++)
    {
      char currentChar = chars[i];
      if (isStringOrGroupWrapperChar(currentChar))
      {
        // A wrapper char right after a single backslash neither opens nor closes. After a double
        // backslash it counts normally.
        if (isEscapedIndex(chars, i))
        {
          continue;
        }
        // Closing is checked before opening because quotes use the same char for both. In
        // "'a,b',c" the second quote closes, so only the last comma splits, giving {"'a,b'", "c"}.
        // A ')' with no matching open is ignored.
        if (!stack.isEmpty() && isStringOrGroupWrapperMatch(stack.peek(), currentChar))
        {
          stack.pop();
        }
        else if (isStringOrGroupWrapperOpen(currentChar))
        {
          stack.push(currentChar);
        }
      } 
      else if (currentChar == PARAMETER_SEPARATOR && stack.isEmpty())
      {
        parameters.add(trimedParams.substring(nextCutIndex, i).trim());
        nextCutIndex = i + 1;
      }
    }
    // nextCutIndex is at most the length, so the last piece is always added. A trailing or doubled
    // comma yields empty entries: "1," gives {"1", ""} and "1,,2" gives {"1", "", "2"}.
    if (nextCutIndex <= trimedParams.length())
    {
      parameters.add(trimedParams.substring(nextCutIndex).trim());
    }
    return parameters;
  }
  
  private static boolean isStringOrGroupWrapperChar(char character)
  {
    return isStringOrGroupWrapperOpen(character) || isStringOrGroupWrapperClose(character);
  }
  
  private static boolean isStringOrGroupWrapperOpen(char character)
  {
    return ArrayUtils.contains(WRAPPER_OPEN_CHARS, character);
  }

  private static boolean isStringOrGroupWrapperClose(char character)
  {
    return ArrayUtils.contains(WRAPPER_CLOSE_CHARS, character);
  }

  private static boolean isEscapedIndex(char[] chars, int index)
  {
    // The two chars before the index are checked, so a backslash escapes only when it is not
    // itself escaped.
    return index > 1 && chars[index -1] == '\\' && chars[index -2] != '\\';
  }
  
  private static boolean isStringOrGroupWrapperMatch(char openChar, char closeChar)
  {
    for (int i = 0; i < WRAPPER_OPEN_CHARS.length; i++)
    {
      if (openChar == WRAPPER_OPEN_CHARS[i] && closeChar == WRAPPER_CLOSE_CHARS[i])
      {
        return true;
      }
    }
    return false;
  }

}
