package ch.veltavan.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Miscellaneous String utilities
 */
public class StringUtil
{
  private StringUtil()
  {
    super();
  }

  /**
   * Remove the doubles of a String.
   * 
   * @param string the String to remove the doubles from
   * @param ch the char to remove
   * @return the result String
   * @throws IllegalArgumentException if there is a non paired char
   */
  public static String undoubleChar(String string, char ch)
  {
    StringBuilder sb = new StringBuilder();
    undoubleChar(string, ch, sb);
    return sb.toString();
  }

  /**
   * Collapses each doubled ch into one, e.g. "a''b" with '\'' gives "a'b"; any ch without a
   * partner right after it raises IllegalArgumentException.
   */
  private static void undoubleChar(String string, char ch, StringBuilder sb) 
  {
    int index0 = 0;
    int index1 = string.indexOf(ch);
    while ( index1 >= 0 ) //less 0=false, 0=true, greater 0=true
    {
      if ( (string.length() != index1+1 ) && (string.charAt(index1+1) == ch ) )
      {
        sb.append(string.substring( index0, index1) );
        // Starting the next segment at the second char of the pair keeps exactly one ch in the
        // output.
        index0 = index1+1;
        // The search resumes after the whole pair, so "''''" yields "''" and not a false pairing
        // across pairs.
        index1 = string.indexOf(ch, index1+2);
      }
      else
      {
        throw new IllegalArgumentException("'"+ch+"' is not paired in "+string);
      }
    }
    sb.append(string.substring( index0 ) );
  }

  /**
   * Doubles every occurrence of a char, the inverse of {@link #undoubleChar(String, char)}, e.g.
   * "a'b" with '\'' gives "a''b".
   * 
   * @param string the String to double the char in
   * @param ch the char to double
   * @return the result String
   */
  public static String doubleChar(String string, char ch)
  {
    String single = String.valueOf(ch);
    return StringUtils.replace(string, single, single + single);
  }

  /**
   * Quotes a string as literal: enclosed in '"' with every contained '"' doubled, e.g. ab"c gives
   * "ab""c".
   * 
   * @param string the String to quote
   * @return the literal
   */
  public static String string2Literal(String string)
  {
    StringBuilder sb = new StringBuilder();
    string2Literal(string, sb);
    return sb.toString();
  }

  private static void string2Literal(String string, StringBuilder sb)
  {
    sb.append('"');
    sb.append(doubleChar(string, '"'));
    sb.append('"');
  }

  /**
   * Unquotes a literal written by {@link #string2Literal(String)}.
   * 
   * @param literal the quoted string
   * @return the contents of the literal
   * @throws IllegalArgumentException if the literal is not well formed
   */
  public static String literal2String(String literal)
  {
    if (literal != null && literal.length() >= 2 && literal.charAt(0) == '"' && literal.charAt(literal.length() - 1) == '"')
    {
      try
      {
        return undoubleChar(literal.substring(1, literal.length() - 1), '"');
      }
      catch (IllegalArgumentException ex)
      {
        // an unpaired inner '"': reported below
      }
    }
    throw new IllegalArgumentException(literal + " is not a well formed string-literal");
  }

  /**
   * Unquotes the string if it is a well formed literal, else returns it as given (also null).
   * 
   * @param string a literal or a plain string
   * @return the contents of the literal or the given string
   */
  public static String optionalLiteral2String(String string)
  {
    try
    {
      return literal2String(string);
    }
    catch (IllegalArgumentException ex)
    {
      return string;
    }
  }

  /**
   * Quotes every string as literal and separates them by commas, e.g. [a, b"c] gives "a","b""c".
   * 
   * @param strings the strings
   * @return the literal sequence
   */
  public static String stringVector2LiteralSequence(List<String> strings)
  {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String string : strings)
    {
      if (!first)
      {
        sb.append(',');
      }
      first = false;
      string2Literal(string, sb);
    }
    return sb.toString();
  }

  /**
   * Reads a sequence written by {@link #stringVector2LiteralSequence(List)}: literals separated
   * by commas, whitespace around them is allowed. A blank sequence gives an empty list.
   * 
   * @param sequence the literal sequence
   * @return the contents of the literals
   * @throws IllegalArgumentException if the sequence is not well formed
   */
  public static ArrayList<String> literalSequence2StringVector(String sequence)
  {
    if (sequence == null)
    {
      throw new IllegalArgumentException("null is not a wellformed sequence of string literals");
    }
    ArrayList<String> values = new ArrayList<>();
    int pos = skipWhitespace(sequence, 0);
    while (pos < sequence.length())
    {
      if (sequence.charAt(pos) != '"')
      {
        throw new IllegalArgumentException(sequence + " is not a wellformed sequence of string literals");
      }
      StringBuilder sb = new StringBuilder();
      pos++;
      while (true)
      {
        int quote = sequence.indexOf('"', pos);
        if (quote < 0)
        {
          throw new IllegalArgumentException(sequence + " is not a wellformed sequence of string literals");
        }
        sb.append(sequence, pos, quote);
        if (quote + 1 < sequence.length() && sequence.charAt(quote + 1) == '"')
        {
          // doubled quote stands for one quote
          sb.append('"');
          pos = quote + 2;
        }
        else
        {
          pos = quote + 1;
          break;
        }
      }
      values.add(sb.toString());
      pos = skipWhitespace(sequence, pos);
      if (pos < sequence.length())
      {
        if (sequence.charAt(pos) != ',')
        {
          throw new IllegalArgumentException(sequence + " is not a wellformed sequence of string literals");
        }
        pos = skipWhitespace(sequence, pos + 1);
        if (pos >= sequence.length())
        {
          // a trailing comma
          throw new IllegalArgumentException(sequence + " is not a wellformed sequence of string literals");
        }
      }
    }
    return values;
  }

  /**
   * Array form of {@link #stringVector2LiteralSequence(List)}.
   */
  public static String stringArray2LiteralSequence(String[] strings)
  {
    return stringVector2LiteralSequence(Arrays.asList(strings));
  }

  /**
   * Array form of {@link #literalSequence2StringVector(String)}.
   */
  public static String[] literalSequence2StringArray(String sequence)
  {
    return literalSequence2StringVector(sequence).toArray(String[]::new);
  }

  private static int skipWhitespace(String string, int pos)
  {
    while (pos < string.length() && Character.isWhitespace(string.charAt(pos)))
    {
      pos++;
    }
    return pos;
  }

  /**
   * Replaces every non-overlapping occurrence of olds, scanning left to right, e.g. ("aaa", "aa",
   * "b") gives "ba".
   */
  public static String copyReplace(String s, String olds, String news)
  {
    // An empty olds would match at every index and never advance, so the input is returned as is.
    if(olds == null || olds.length() == 0)
      return s;
    StringBuilder sb = new StringBuilder();
    int idx1 = 0, idx2 = 0;
    int oldL = olds.length();
    while(idx1 < s.length())
    {
      for(idx2 = s.indexOf(olds, idx1); idx2 >= 0; idx2 = s.indexOf(olds, idx1))
      {
        sb.append(s.substring(idx1, idx2));
        sb.append(news);
        idx1 = idx2 + oldL;
      }
  
      sb.append(s.substring(idx1));
      // The inner loop already consumed all matches, so the outer loop only ever runs once.
      break;
    }
    return sb.toString();
  }
  
  /**
   * Collapses each run of four ch into two, e.g. "$$$$" with '$' gives "$$".
   */
  public static String convertQuadrupledToDoubledChar(String s, char ch)
  {
    String doubled = String.valueOf(ch) + ch;
    return copyReplace(s, doubled + doubled, doubled);
  }

  /**
   * Replaces line feeds (also CRLF) by HTML line break tags.
   */
  public static String lfToBRTags(String s)
  {
    return copyReplace(crTolf(s), "\n", "<br>");
  }

  /**
   * Joins the texts of the elements, separated by ", ".
   */
  public static <T> String join(Iterable<T> elements, Function<? super T, String> toText)
  {
    return join(elements, toText, ", ");
  }

  /**
   * Joins the texts of the elements, separated by ", ".
   */
  public static <T> String join(T[] elements, Function<? super T, String> toText)
  {
    return join(Arrays.asList(elements), toText, ", ");
  }

  /**
   * Joins the texts of the elements, separated by the given separator.
   */
  public static <T> String join(Iterable<T> elements, Function<? super T, String> toText, String separator)
  {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (T element : elements)
    {
      if (!first)
      {
        sb.append(separator);
      }
      first = false;
      sb.append(toText.apply(element));
    }
    return sb.toString();
  }

  /**
   * Length of the longest end of first that is also a start of second, e.g. ("com.example.shop",
   * "shop.orders") gives 4. Null counts as empty.
   */
  public static int overlappingLength(String first, String second)
  {
    if (first == null || second == null)
    {
      return 0;
    }
    for (int length = Math.min(first.length(), second.length()); length > 0; length--)
    {
      if (first.regionMatches(first.length() - length, second, 0, length))
      {
        return length;
      }
    }
    return 0;
  }

  /**
   * Converts a database LIKE pattern to a regular expression for the whole string: '%' matches any
   * number of chars, '_' exactly one, everything else itself.
   */
  public static String convertDbLikeStringToRegExPatternString(String likeString)
  {
    StringBuilder result = new StringBuilder(likeString.length() + 10);
    // '%' and '_' match line breaks too
    result.append("(?s)");
    StringBuilder quote = new StringBuilder(likeString.length());
    for (int pos = 0; pos < likeString.length(); pos++)
    {
      char ch = likeString.charAt(pos);
      if (ch == '%')
      {
        quote(result, quote);
        result.append(".*");
      }
      else if (ch == '_')
      {
        quote(result, quote);
        result.append('.');
      }
      else
      {
        quote.append(ch);
      }
    }
    quote(result, quote);
    return result.toString();
  }

  public static String crTolf(String s)
  {
    // Only CRLF pairs change; a lone CR is kept.
    return copyReplace(s,"\r\n","\n");
  }  
  
  /**
   * @param searchString
   * @return a case insensitive regEx pattern string
   */
  public static Pattern convertSearchStringToRegExPattern(String searchString)
  {
    return Pattern.compile(convertSearchStringToRegExPatternString(searchString),
            Pattern.CASE_INSENSITIVE);
  }
  
  /**
   * Simple algorithm to convert a word to a regexp that can be used for like search.
   * Asteriks (*) matched any number of chars. Questionmarks (?) matches exactly one char (according to the regexp spec).<br>
   * All other matched capitals create a wildcard for possible missing letter string in between.<br>
   * "A*" also matches "Anneliese", all other searchStrings match their contained characters.
   * 
   * The searchString must not start with a space. It can end with a space to prevent matching on the whole word.
   * In any other case a trailing ".*" is appended to the regexp to also match any number of characters on the 
   * end of the matched string.
   * 
   * @param original
   * @return a case sensitive regEx pattern string
   */
  public static String convertSearchStringToRegExPatternString(String original)
  {
    if (StringUtils.isBlank(original)) {
      return "";
    }
    // Runs of '*' collapse to one, so "**" hits the ".*" shortcut below and never yields ".*.*".
    original = original.replaceAll("(\\*)+", "\\*");
    if ("*".equals(original) || "?".equals(original))
    {
      return ".*";
    }
    StringBuilder result = new StringBuilder(original.length()+10);
    StringBuilder quote = new StringBuilder(original.length());  
    boolean wasUpperCase = false;
    boolean isUpperCase = false;
    int lenght = original.length();
    for (int pos=0; pos<lenght; pos++)
    {
      char ch = original.charAt(pos);
      // Digits count as capitals for the wildcard between adjacent capitals.
      isUpperCase = Character.isUpperCase(ch) || Character.isDigit(ch);
      switch (ch)
      {
        case '*':
          quote(result, quote);
          result.append(".*");
          break;
        case '?':
          quote(result, quote);
          result.append(".");
          break;
        // A space only at the very end is dropped; any other space falls through to default and is
        // matched literally.
        case ' ':
          if (pos == lenght-1)
          {
            break;
          }
        default:
          // Two capitals or digits in a row get ".*" between them, e.g. "AB" becomes
          // \QA\E.*\QB\E.* after the trailing ".*" below.
          if (isUpperCase && wasUpperCase) 
          {
            quote(result, quote);
            result.append(".*");
          }                
          quote.append(ch);
      }
      wasUpperCase = isUpperCase;
    }
    quote(result, quote);
    
    // Safe because blank input returned early, so original has a last char.
    if (original.charAt(original.length()-1) != ' ')
    {
      int lastCharIndex = result.length()-1;
      // Skips the trailing ".*" when the result already ends with one, e.g. "A*" gives \QA\E.*
      // only once.
      if (lastCharIndex < 1 || result.charAt(lastCharIndex-1) != '.' || result.charAt(lastCharIndex) != '*')
      {
        result.append(".*"); //used match in between and at the end
      }
    }
    return result.toString();
  }

  /**
   * Flushes the buffered literal chars as one quoted block and empties the buffer; does nothing
   * when empty, so no empty quote is emitted.
   */
  private static void quote(StringBuilder result, StringBuilder quote)
  {
    if (quote.length() > 0)
    {
      result.append(Pattern.quote(quote.toString()));
      quote.delete(0, quote.length());
    }
  }

  /**
   * Gets the substring after the last occurrence of a separator. The separator is
   * not returned. <br> 
   * A null string input will return null.
   * An empty ("") string input will return the empty string.
   * An empty or null separator input will return the input value.
   * If nothing is found, the string input is returned.
   * 
   * <pre>
   * StringUtil.substringAfterLast(null, *)      = null
   * StringUtil.substringAfterLast("", *)        = ""
   * StringUtil.substringAfterLast(*, "")        = *
   * StringUtil.substringAfterLast(*, null)      = *
   * StringUtil.substringAfterLast("abc", "a")   = "bc"
   * StringUtil.substringAfterLast("abcba", "b") = "a"
   * StringUtil.substringAfterLast("abc", "c")   = ""
   * StringUtil.substringAfterLast("a", "a")     = ""
   * StringUtil.substringAfterLast("a", "z")     = "a"
   * </pre>
   * 
   * @param str String to get a substring from, may be null
   * @param separator String to search for, may be null
   * @return String substring
   */
  public static String substringAfterLast(String str, String separator)
  {
    if (StringUtils.isEmpty(str) || StringUtils.isEmpty(separator)) {
        return str;
    }
    int pos = str.lastIndexOf(separator);
    if (pos == -1) {
        return str;
    }
    // Separator at the very end gives the empty string, same as the substring below would.
    if (pos == str.length() - separator.length())
    {
      return StringUtils.EMPTY;
    }
    return str.substring(pos + separator.length());
  }
  
  /**
   * Convert the string to a java identifier. Only letters or '_' are allowed as first letter.
   * All other letters malformed the identifier and are replaced by '_'.
   * 
   * @param value
   * @return a java identifier
   */
  public static String toJavaIdentifier(String value)
  {
    String string = value;
    if (string == null || string.isEmpty())
    {
      string = "_";
    }
    // \p{Alnum} is ASCII only by default, so accented letters also become '_'.
    string = string.replaceAll("[^\\p{Alnum}_]", "_");
    // A leading run of digits becomes a single '_', e.g. "12ab" gives "_ab".
    return string.replaceAll("^[0-9]+", "_");
  }
}
