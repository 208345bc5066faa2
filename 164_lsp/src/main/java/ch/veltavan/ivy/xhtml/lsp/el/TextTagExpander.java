package ch.veltavan.ivy.xhtml.lsp.el;

import ch.veltavan.checking.InvalidFormatException;

/**
 * This Expander splits a string into:<br>
 * 1) string in front with the start tag<br>
 * 2) string between start and end tag<br>
 * 3) character of end tag and behind (is not the last element by char) <br>
 *
 * {@link #getNextToExpand()} calculates blocks while walking through the inputString (designed for one use only!). 
 */
public class TextTagExpander
{
  private final String txt;
  private final String startTAG;
  private final String endTAG;

  private int currentPos;
  private int nextStartTagPos;
  private int nextPostfixTagStartingPos;
  private final int indexOfFoundTag;

  /**
   * Start tag "#{" and end tag "}" delimit EL expressions.
   */
  public static TextTagExpander createElParserFor(final String template) {
    return new TextTagExpander(template, "#{", "}");
  }
  /**
   * A null input is treated as empty text and never yields a block, because nextStartTagPos stays
   * -1.
   */
  private TextTagExpander(String inputTxt, final String startTAG, final String endTAG) {

    currentPos = -1;
    nextStartTagPos = -1;
    this.startTAG = startTAG;
    this.endTAG = endTAG;
    if (inputTxt == null) {
      inputTxt = "";
      nextStartTagPos = -1;
    } else {
      nextStartTagPos = 0;
    }
    this.txt = inputTxt;
    // indexOfFoundTag never changes, so a scriptlet always begins right after the start tag.
    indexOfFoundTag = nextPostfixTagStartingPos = 0;
    currentPos = -1;
  }

  /**
   * Changes the current position in the text to the next block<br>
   * Starting position is the first position of the text.
   *
   * @return true if a further block was found, false otherwise
   * @throws InvalidFormatException if a start tag has no closing tag
   */
  public boolean getNextToExpand() throws IndexOutOfBoundsException {
    return getNextToExpand(false);
  }

  private boolean getNextToExpand(final boolean quoteMode) throws IndexOutOfBoundsException
  {
    if (nextStartTagPos < 0) {
      return false;
    }
    // Steps past the previous end tag, or from -1 to 0 on the first call.
    currentPos++;
    final int startSTR = - 1;
    if (quoteMode) {
      currentPos = startSTR;
      return getNextToExpand(false);
    }
    int startTagA = txt.indexOf(startTAG, currentPos);
    if (startSTR > -1 && startSTR < startTagA) {
      currentPos = startSTR;
      return getNextToExpand(true);
    }
    currentPos = startTagA;
    nextStartTagPos = startTagA;
    if(nextStartTagPos>=0) {
      // The end tag is the first one after the start tag, so nesting is not supported: "#{a #{b}}"
      // gives the scriptlet "a #{b".
      final int end = findTagPositionOutOfQuoteAndComment(endTAG, nextStartTagPos);
      if (end ==-1)
      {
        // This exception is unchecked, so it reaches callers despite the throws clause.
        throw new InvalidFormatException(txt,"No closing tag found!");
      }
      nextPostfixTagStartingPos = end;
      // For "a #{x} b" the start tag is at 2 and the end tag at 5, so the scriptlet is
      // substring(4, 5) = "x".
      currentPos=end;
      return true;
    }else
    {
      return false;
    }
  }

  /**
   * finds the position of the tag starting at the given position, or -1 if not found
   */
  private int findTagPositionOutOfQuoteAndComment(final String tag, final int startPos)
  {
    // Plain first occurrence from startPos; quotes and comments are not skipped.
    final int tagEnd = txt.indexOf(tag, startPos);
    if (tagEnd <0)
    {
      return -1;
    }
    return tagEnd;
  }

  int getNextPrefixTagEndPosition() {
    if (currentPos < 0) {
      return 0;
    } else if (indexOfFoundTag == 0) {
      return nextStartTagPos + startTAG.length();
    } else {
      return nextStartTagPos;
    }
  }

  private int getNextPostfixTagStartPosition() {
    return nextPostfixTagStartingPos;
  }

  /**
   * @return the next scriptlet - based on the existence of a start and end tag.<br>
   * A substring of this result without the start and end tag is returned.
   * Content between start and end tag is the result String.
   */
  public String getScriptlet() {
    // Only meaningful after getNextToExpand() returned true.
    return txt.substring(getNextPrefixTagEndPosition(), getNextPostfixTagStartPosition());
  }

  public int getScriptletStartPos() {
    return getNextPrefixTagEndPosition();
  }
  public int getScriptletEndPos() {
    return getNextPostfixTagStartPosition();
  }
}
