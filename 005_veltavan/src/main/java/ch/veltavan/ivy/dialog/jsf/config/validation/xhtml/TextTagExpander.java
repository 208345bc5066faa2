package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

public class TextTagExpander {

  private final String txt;
  private final String startTAG;
  private final String endTAG;
  private int currentPos = -1;
  private int nextStartTagPos = -1;
  private int nextPostfixTagStartingPos;
  private final int indexOfFoundTag;

  /**
   * Finds "#{...}" EL expressions.
   */
  public static TextTagExpander createElParserFor(String template) {
    return new TextTagExpander(template, "#{", "}");
  }

  private TextTagExpander(String inputTxt, String startTAG, String endTAG) {
    this.startTAG = startTAG;
    this.endTAG = endTAG;
    // Null input is treated as empty text in which nothing is found.
    if (inputTxt == null) {
      inputTxt = "";
      nextStartTagPos = -1;
    }
    else {
      nextStartTagPos = 0;
    }
    this.txt = inputTxt;
    nextPostfixTagStartingPos = 0;
    indexOfFoundTag = 0;
    currentPos = -1;
  }

  public boolean getNextToExpand() {
    return getNextToExpand(false);
  }

  private boolean getNextToExpand(boolean quoteMode) {
    if (nextStartTagPos < 0) {
      return false;
    }

    // Moves one past the last end tag, or from -1 to 0 on the first call.
    currentPos++;

    // find next important position to 'go into' and continue from
    int startSTR = -1;
    if (quoteMode) {
      currentPos = startSTR;
      return getNextToExpand(false);
    }

    // There is no nesting: the first "}" after "#{" closes it, so "#{a{b}}" yields "a{b".
    int startTagA = txt.indexOf(startTAG, currentPos);

    // in case [in quote mode] => recall
    if (startSTR > -1 && startSTR < startTagA) {
      currentPos = startSTR;
      return getNextToExpand(true);
    }

    currentPos = startTagA;
    nextStartTagPos = startTagA;
    // When no further start tag is found, the position becomes negative and every later call
    // returns false.
    if (nextStartTagPos >= 0) {
      int end = findTagPositionOutOfQuoteAndComment(endTAG, nextStartTagPos);
      if (end == -1) {
        return false;
      }
      nextPostfixTagStartingPos = end;
      currentPos = end; // continue searching from the end tag
      return true;
    }
    return false;
  }

  private int findTagPositionOutOfQuoteAndComment(String tag, int startPos) {
    int tagEnd = txt.indexOf(tag, startPos);
    if (tagEnd < 0) {
      return -1; // end not found
    }
    return tagEnd;
  }

  /** position _behind_ prefix. "Start of scriptlet" - 1 */
  int getNextPrefixTagEndPosition() {
    // Reports 0 before any match. In "ab#{x}" the start tag is at 2, so the scriptlet starts at 4
    // and ends at 5.
    if (currentPos < 0) {
      return 0;
    }
    if (indexOfFoundTag == 0) {
      return nextStartTagPos + startTAG.length();
    }
    return nextStartTagPos;
  }

  /**
   * <pre>
   * position directly before end-tag:
   * [foo [[bla]____}]
   * </pre>
   */
  private int getNextPostfixTagStartPosition() {
    return nextPostfixTagStartingPos;
  }

  /**
   * @return the part between start and end-tag
   */
  public String getScriptlet() {
    // Only meaningful after getNextToExpand() has returned true.
    return txt.substring(getNextPrefixTagEndPosition(), getNextPostfixTagStartPosition());
  }

  /**
   * @return position without the prefix tag
   */
  public int getScriptletStartPos() {
    return getNextPrefixTagEndPosition();
  }

  /**
   * @return position without the postfix tag
   */
  public int getScriptletEndPos() {
    return getNextPostfixTagStartPosition();
  }
}
