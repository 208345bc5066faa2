package ch.veltavan.ivy.scripting.expander.impl;

import ch.veltavan.checking.InvalidFormatException;

/**
 * Embedded stuff of a text takes a text tag, e.g. {@code <%= Name %>}; here Name is the scriptlet, this code
 * returns only the text without the tags. This is the base class to parse a text with special tags and return
 * the different parts like text blob (besides the tags, without the tags), and the scriptlet itself without
 * the tags.
 * 
 */
public class TextTagExpander
{
  private final String txt;
  private final String startTAG;
  private final String endTAG;
  /**
   * Static, so one value is shared by every parser instance.
   */
  private static boolean ignoreStringEmbeddedFirstLevelMacroTAGs = false;
  private static final char STRING_QUOTE = '\"';
  
  /**
   * Create the parser for Ivy Macros.
   */
  public static TextTagExpander createMacroParserFor(String template)
  {
    return new TextTagExpander(template, "<%", "%>");
  }

  /**
   * Constructor.
   * 
   * @param inputTxt the text to parse
   * @param startTAG the start tag
   * @param endTAG the close tag
   */
  private TextTagExpander(String inputTxt, String startTAG, String endTAG)
  {
    this.startTAG = startTAG;
    this.endTAG = endTAG;
    // A null text is parsed as an empty text with no tags, so callers get empty results rather
    // than an exception.
    if (inputTxt == null)
    {
      inputTxt = "";
      nextStartTagPos = -1;
    }
    else
    {
      nextStartTagPos = 0;
    }
    txt = inputTxt;
    lastPostfixTagStartingPos = 0;
    nextPostfixTagStartingPos = 0;
    indexOfFoundTag = 0;
    currentPos = -1;
  }

  /** The current found positions */
  private int currentPos = -1;
  /** the next Start pattern position */
  private int nextStartTagPos = -1;
  /** the next End pattern position */
  private int nextPostfixTagStartingPos;
  /** the last End pattern position */
  private int lastPostfixTagStartingPos;
  /** the current tag index found */
  private final int indexOfFoundTag;

  /**
   * After true, the getters describe the tag just found and the text since the previous one. After
   * false, getTextAfter returns the rest of the text, and further calls keep returning false.
   */
  public boolean getNextToExpand() throws IndexOutOfBoundsException
  {
    return getNextToExpand(false);
  }
  
  private boolean getNextToExpand(boolean quoteMode) throws IndexOutOfBoundsException
  {
    if (nextStartTagPos < 0)
    {
      return false;
    }
    ++currentPos;
    int quoteStart = -1;
    if (ignoreStringEmbeddedFirstLevelMacroTAGs)
    {
      quoteStart = txt.indexOf(STRING_QUOTE, currentPos);
      // A quote preceded by a backslash is escaped and skipped.
      while (quoteStart > 0 && '\\' == txt.charAt(quoteStart-1)) { // handle escaping
        quoteStart = txt.indexOf(STRING_QUOTE, quoteStart + 1);
      }
    }
    if (quoteMode)
    {
      // we are inside a quote: continue after the next quote, TAGs within the String are omitted
      currentPos = quoteStart;
      return getNextToExpand(false); 
    }
    int tagStart;
    if (ignoreStringEmbeddedFirstLevelMacroTAGs)
    {
      tagStart = findTagPositionOutOfQuoteAndComment(startTAG, currentPos);
    }
    else
    {
      tagStart = txt.indexOf(startTAG, currentPos);
    }
    
    // A quote comes before the next tag: continue after the closing quote, so tags inside the
    // string are not taken.
    if (quoteStart > -1 && quoteStart < tagStart) {
      // goto next quote, we are outside a (not closed) quote: ommit TAGs (until end of String)
      currentPos = quoteStart;
      return getNextToExpand(true); 
    }
    currentPos = tagStart;
    nextStartTagPos = tagStart;
    // The previous end tag is kept before moving on, so the text before spans from that tag to
    // this one.
    lastPostfixTagStartingPos = nextPostfixTagStartingPos;
    if (nextStartTagPos >= 0)
    {
      // The end tag is searched from the start tag while skipping string literals and comments, so
      // "%>" inside a quoted string or a comment does not close the scriptlet. Example: in <%=
      // "a%>b" %> the whole quoted string stays in the scriptlet.
      int end = this.findTagPositionOutOfQuoteAndComment(endTAG, nextStartTagPos);
      
      // InvalidFormatException is unchecked here and propagates out of every caller, including
      // getScriptlets and replaceScriptlets.
      if (end == -1) {
      	// we have no closing tag: no 'next' in case of embedded first level tags, leave with exception
        throw new InvalidFormatException(txt, "No closing tag found!");
      }
      nextPostfixTagStartingPos = end;
      currentPos = end;
      return true;
    }
    return false;
  }
  
  private int findTagPositionOutOfQuoteAndComment(String tag, int startPos) 
  {
  	return findTagPositionOutOfQuoteAndComment(tag, startPos, false, false);
  }
  
  /**
   * Returns the first occurrence of the tag from startPos that lies outside string literals and
   * comments. It returns -1 if there is none, or if a string or comment is left open. Quotes do
   * not count inside a comment, and comment markers do not count inside a string.
   */
  private int findTagPositionOutOfQuoteAndComment(String tag, int startPos, boolean quoteMode, boolean commentMode) 
  {
    final String COMMENT_START = "/*";
    final String COMMENT_END = "*/";
    
    if (commentMode)
    {
    	// skip to the end of the comment: quotes are ignored within a comment
    	var commentEndPos = txt.indexOf(COMMENT_END, startPos);
    	if (commentEndPos < 0)
    	{
    		return -1; // not closed comment 
    	}
    	return findTagPositionOutOfQuoteAndComment(tag, commentEndPos, quoteMode, false);
    }
    
  	var tagEnd = txt.indexOf(tag, startPos);
  	if (tagEnd < 0) 
  	{
  		return -1;
  	}
  	var quotePos = txt.indexOf(STRING_QUOTE, startPos);
    // A quote at index 0 is never taken as escaped.
    while (quotePos > 0 && '\\' == txt.charAt(quotePos-1) && quotePos < tagEnd) { // handle escaping and stop iteration if tag found
      quotePos = txt.indexOf(STRING_QUOTE, quotePos + 1);
    }
  	var commentStartPos = txt.indexOf(COMMENT_START, startPos);

  	if (quoteMode)
  	{
      if (quotePos < 0) 
      {
      	// we are inside a qoute, but no quote end found, it is a not closed quote
      	return -1;
      }
      // set commentMode to false: comments are ignored in quotes
    	return findTagPositionOutOfQuoteAndComment(tag, quotePos + 1, false, false); 
  	}

  	// A missing marker becomes MAX_VALUE, so the comparisons below never treat it as coming before
  	// the tag.
  	if (quotePos == -1) quotePos = Integer.MAX_VALUE;
  	if (commentStartPos == -1) commentStartPos = Integer.MAX_VALUE;
  	
    if (commentStartPos < tagEnd && commentStartPos < quotePos)
    {
      return findTagPositionOutOfQuoteAndComment(tag, commentStartPos + 1, false, true); // set quoteMode to false: quotes are ignored within a comment
    }
  	if (quotePos < tagEnd && quotePos < commentStartPos)
  	{
  	  return findTagPositionOutOfQuoteAndComment(tag, quotePos + 1, true, false); // set commentMode to false: comments are ignored in quotes
  	}
  	
  	return tagEnd;
  }
  
	/**
	 * The next tag start position. like &lt;%=SESSION.attribute1.'value10'%&gt;, would return 0.
	 * 123&lt;% SESSION.attribute1 %&gt;, would return 3.
	 * 
	 * @return the first character position of the start tag, 0 if no next place is found
	 */
  private int getNextPrefixTagStartPosition()
  {
    if (nextStartTagPos < 0)
    {
      return 0;
    }
    return nextStartTagPos;
  }

  /**
   * The position after the next start tag. Like &lt;%=SESSION.attribute1.'value10'%&gt;, would return 2 (from 0).
   * 
   * @return the end position of the next start tag
   */
  int getNextPrefixTagEndPosition()
  {
    // currentPos is -1 before the first tag and after the last search fails, so this returns 0
    // then.
    if (currentPos < 0)
    {
      return 0;
    }
    if (indexOfFoundTag == 0)
    {
      return nextStartTagPos + startTAG.length();
    }
    return nextStartTagPos;
  }

  /**
   * @return the next tag end starting position
   */
  private int getNextPostfixTagStartPosition()
  {
    return nextPostfixTagStartingPos;
  }

  /**
   * The position after the last end tag.
   * 
   * @return the end position of the last end tag, 0 if none was found
   */
  private int getLastPostfixTagEndPosition()
  {
    // 0 means no end tag yet. A real end tag never starts at 0, because a start tag always comes
    // before it.
    if (lastPostfixTagStartingPos == 0)
    {
      return 0;
    }
    return lastPostfixTagStartingPos + endTAG.length();
  }

  /**
   * @return the tag starting position of the last found tags.
   */
  private int getLastPostfixTagStartPosition()
  {
    return lastPostfixTagStartingPos;
  }

  /**
   * @return the scriplet in the tags at the <b>next</b> expansion place.
   */
  public String getScriptlet()
  {
    // Example with "a<%=x%>b": the start tag is at 1 and the end tag at 5, so the scriptlet is
    // substring(3, 5) = "=x" and getTextBefore is "a". After the final false, getTextAfter is "b".
    return txt.substring(getNextPrefixTagEndPosition(), getNextPostfixTagStartPosition());
  }

  /**
   * @return the text from the last place and the start position of next place to expand
   */
  public String getTextBefore()
  {
    return txt.substring(getLastPostfixTagEndPosition(), getNextPrefixTagStartPosition());
  }

  /**
   * @return the text from the last end tag to the next start tag, both tags included
   */
  public String getTextBeforeWithTags()
  {
    // For "a<%=x%>b" this gives "a<%", and getTextAfterWithTags gives "%>b", so replaceScriptlets
    // keeps every tag.
    return txt.substring(getLastPostfixTagStartPosition(), getNextPrefixTagEndPosition());
  }

  /**
   * @return the text starting at the last found tag position to the end
   */
  public String getTextAfter()
  {
    return txt.substring(getLastPostfixTagEndPosition());
  }

  public String getTextAfterWithTags()
  {
    return txt.substring(getLastPostfixTagStartPosition());
  }

  /**
   * @return the start position of the scriptlet in the expansion text
   */
  public int getScriptletStartPos()
  {
    return getNextPrefixTagEndPosition();
  }

  /**
   * @return the position of the close tag in the expansion text
   */
  public int getScriptletEndPos()
  {
    return getNextPostfixTagStartPosition();
  }

}
