package ch.veltavan.checking;

import java.util.Set;

/**
 * Checks an input against a pattern and rejects it if it is, or (with a separator) if one of its
 * parts is, a reserved word of Java (a keyword or one of the literals true, false and null).
 */
public class ForbiddenJavaKeywordsFormatChecker extends ForbiddenNamesFormatChecker {
  /** the words that Java reserves: its keywords and the literals true, false and null */
  public static final Set<String> JAVA_KEYWORDS = Set.of(
      "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
      "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
      "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
      "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
      "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
      "volatile", "while", "true", "false", "null");

  public ForbiddenJavaKeywordsFormatChecker(String formatName, String regEx) {
    this(formatName, regEx, null);
  }

  /**
   * @param separator splits the input into the parts that must not be Java keywords, e.g. "." for
   *          a package name; null to check the whole input
   */
  public ForbiddenJavaKeywordsFormatChecker(String formatName, String regEx, String separator) {
    super(formatName, regEx, separator, JAVA_KEYWORDS, "reserved Java keyword",
        new ForbiddenJavaKeywordsFormatCheckMessage());
  }
}
