package ch.veltavan.ivy.process.search;

import java.util.regex.Pattern;

class PatternConstructor
{
  /**
   * Constructs a regular expression out of a given pattern. If {@code isStringMatcher} is {@code true} the pattern is
   * treated as a wildcard input.
   *
   * @param pattern {@link String} The term to search for
   * @param isStringMatcher {@link Boolean} If {@code true}, the specified term is considered as a wildcard (e.g. '*'
   *        means 'any sequence')
   * @param isCaseSensitive {@link Boolean} Signals if the search shall be case sensitive or not
   * @param isWholeWord {@link Boolean} Signals if the search shall match complete words
   * @return {@link Pattern} A regex pattern object (case insensitive unless {@code isCaseSensitive} is set)
   * @throws java.util.regex.PatternSyntaxException
   */
  public static Pattern createPattern(String pattern, boolean isStringMatcher, boolean isCaseSensitive,
          boolean isWholeWord)
  {
    int len = pattern.length();
    StringBuilder builder = new StringBuilder(len + 10);

    // A word boundary is added only at an end that is a letter or digit, since "\b" beside a
    // symbol would require a word character there. Whole word "foo" becomes "\bfoo\b", "-x"
    // becomes "-x\b".
    if (isWholeWord && (len > 0) && isWordChar(pattern.charAt(0)))
    {
      builder.append("\\b");
    }
    appendAsRegEx(isStringMatcher, pattern, builder);
    if (isWholeWord && (len > 0) && isWordChar(pattern.charAt(len - 1)))
    {
      builder.append("\\b");
    }

    pattern = builder.toString();
    int regexOptions = Pattern.MULTILINE;
    if (!isCaseSensitive)
    {
      // UNICODE_CASE extends case-insensitive folding beyond ASCII letters.
      regexOptions |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
    }
    return Pattern.compile(pattern, regexOptions);
  }

  private static boolean isWordChar(char c)
  {
    return Character.isLetterOrDigit(c);
  }

  /**
   * In wildcard mode '*' becomes ".*" and '?' becomes '.', and a backslash makes the next wildcard
   * literal. Otherwise all listed metacharacters are escaped. Wildcard "a*.b" gives "a.*\.b",
   * plain gives "a\*\.b".
   */
  private static StringBuilder appendAsRegEx(boolean isStringMatcher, String pattern, StringBuilder builder)
  {
    boolean isEscaped = false;

    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      switch (c)
      {
        case '*':
          if (isStringMatcher && !isEscaped)
          {
            builder.append(".*");
          }
          else
          {
            builder.append('\\');
            builder.append(c);
            isEscaped = false;
          }
          break;

        case '?':
          if (isStringMatcher && !isEscaped)
          {
            builder.append('.');
          }
          else
          {
            builder.append('\\');
            builder.append(c);
            isEscaped = false;
          }
          break;

        case '\\':
          // In wildcard mode the backslash is held back until the next character decides its
          // meaning; in plain mode it is emitted as an escaped, literal backslash.
          if (isStringMatcher && !isEscaped)
          {
            isEscaped = true;
            break;
          }

          builder.append(isEscaped ? "\\\\" : "\\\\");
          isEscaped = false;
          break;
        case '|':
        case '+':
        case '(':
        case ')':
        case '{':
        case '}':
        case '^':
        case '$':
        case '[':
        case ']':
        case '.':
          // A pending backslash before a metacharacter becomes a literal backslash, then the
          // character is escaped itself: wildcard "\." gives "\\\.".
          if (isEscaped)
          {
            builder.append("\\\\");
            isEscaped = false;
          }
          builder.append('\\');
          builder.append(c);
          break;

        default:
          if (isEscaped)
          {
            builder.append("\\\\");
            isEscaped = false;
          }
          builder.append(c);
          break;
      }
    }
    // A trailing lone backslash is kept as a literal backslash.
    if (isEscaped)
    {
      builder.append("\\\\");
      isEscaped = false;
    }
    return builder;
  }

  private PatternConstructor()
  {
  }
}
