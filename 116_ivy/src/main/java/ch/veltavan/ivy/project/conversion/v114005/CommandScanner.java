package ch.veltavan.ivy.project.conversion.v114005;

import static ch.veltavan.ivy.project.conversion.v114005.CommandFileConstants.KEYWORD_SIGN;
import static ch.veltavan.ivy.project.conversion.v114005.CommandFileConstants.START_COMMENT;
import static ch.veltavan.ivy.project.conversion.v114005.CommandFileConstants.STOP_COMMENT;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * This is only used to read the IvyScript Commands from `DataClass`'es.
 */
public class CommandScanner{
  /**
   * CR char (\r)
   */
  private static final char CR = 0x0d;

  /**
   * LF char (\n)
   */
  private static final char LF = 0x0a;

  /**
   * The delimiter to use when the string contains whitespaces, ...
   */
  static final char STRING_DELIMITER   = '\'';

  /**
   * The length of the buffer used to read from the underlying reader
   */
  private static final int  BUFFER_LENGTH   = 1024*24;
  
  /**
   * The current character
   */
  private char currChar = ' ';

  /**
   * The reader from which the tokens are scanned
   */
  private Reader reader;

  /**
   * line to read the command at
   */
  private int lineNo = 1;

  /**
   * charBufIdx is the next unread slot and charBufMax is how many chars the last read filled;
   * charBufMax is -1 once the stream is exhausted.
   */
  private char charBuf[];
  private int charBufIdx, charBufMax;
  
  /**
   * The string buffer for a current token
   */
  private final StringBuilder strBuf = new StringBuilder();
  /**
   * Holds the first line ending seen, either CRLF or LF. It stays null until an LF is found that
   * is not the first char of a buffer fill.
   */
  private String lineSeparator;

  /**
   * @param aStream the input stream to scan the ivyScript from.
   */
  public CommandScanner(InputStream aStream)
    throws IOException
  {
    super();
    
    try
    {
      reader = new InputStreamReader(aStream, "UTF-8"); //$NON-NLS-1$
    }
    catch(UnsupportedEncodingException ex)
    {
      reader = new InputStreamReader(aStream);
    }
    charBuf = new char[BUFFER_LENGTH];

    try {
      // available() is only an estimate. A smaller buffer only causes more reads, never lost
      // input. E.g. 500 gives a 500-char buffer; 0 or more than 24576 gives 24576.
      long streamLength = aStream.available();
      charBuf = new char[(streamLength > BUFFER_LENGTH || streamLength <= 0 ? BUFFER_LENGTH : (int)streamLength)];
    } catch (IOException ex)
    {
      charBuf = new char[BUFFER_LENGTH];
    }
    // Primes currChar with the first non-whitespace char, which getNextToken dispatches on.
    readChar();
  }

  /**
   * @param aReader the reader to scan the ivyScript from.
   */
  public CommandScanner(Reader aReader)
    throws IOException
  {
    reader = aReader;
    charBuf = new char[BUFFER_LENGTH];
    readChar();
  }
  
  /**
   * Tells if there are more tokens.
   * 
   * @return true if this method is called before {@link #getNextToken()} 
   *             would have thrown a CommandException
   */
  public boolean hasMoreTokens()
  {
    // End of input is represented as currChar ' ', so whitespace here means nothing is left.
    return !isWhitespace();
  }

  /**
   * gets the line number, where we read last the parser at.
   */
  public int getLineNumber(){
    return lineNo;
  }

  
  /**
   * Scans the next token from the input stream.
   * 
   * @return the next token
   * 
   * @throws CommandException on all kind of scanner errors
   * @throws IOException on error reading from the stream
   */
  public CommandToken getNextToken()
    throws CommandException, IOException
  {
    return getNextToken(true);
  }
  
  public CommandToken getNextToken(boolean returnComments)
    throws CommandException, IOException
  {
    try
    {
      // The token's first char is already in currChar. Each reader stops on the whitespace after
      // the token, and readChar in finally skips ahead to the next token.
      switch (currChar)
      {
        case START_COMMENT:
        {
          if (returnComments)
          {
            return readComment();
          }
          skipComment();
          // With returnComments false a comment yields null, so callers must handle null.
          return null;
        }
        case KEYWORD_SIGN:
        {
          return readKeywordToken();
        }
        case STRING_DELIMITER:
        {
          return readComplexStringToken();
        }
        case ' ':
        case '\t':
        case CR:
        case LF:
        {
          // Reached only when called after hasMoreTokens returned false.
          throw new CommandException("No more tokens");
        }
        default:
        {
          return readSimpleStringToken();
        }
      }
    }
    finally
    {
      readChar();
    }
  }

  /**
   * Reads the next currChar.
   */
  private void readChar()
    throws IOException
  {
    try
    {
      // Skips whitespace; at end of stream currChar is left as ' '.
      do
        if (!getRawChar())
          return;
      while (isWhitespace());
    }
    catch (EOFException ex)
    {
      // could not read currChar -> omit this here
      currChar = ' ';
    }
  }

  private boolean getRawChar() throws IOException{
    // Refills once the buffer is consumed. A read may return fewer chars than the buffer holds.
    if (charBufIdx >= charBufMax)
    {
      charBufIdx = 0;
      charBufMax = reader.read(charBuf, 0, charBuf.length);
      
      if (charBufMax == -1)
      {
        // The space acts as the terminator for every token reader.
        currChar = ' ';
        return false;
      }
    }
    currChar = charBuf[charBufIdx];
    if (currChar == LF)
    {
      // The previous char is looked up in the same buffer, so an LF at index 0 cannot decide the
      // separator.
      if ((lineSeparator == null) && (charBufIdx > 0))
      {
        char pre = charBuf[charBufIdx - 1];
        if (CR == pre)
        {
          lineSeparator = new String(new byte[] {(byte) CR, (byte) LF});
        }
        else
        {
          lineSeparator = new String(new byte[] {(byte) LF});
        }
      }
      // Lines are counted by LF only, so CR-only line endings never advance lineNo.
      lineNo++;
    }
    charBufIdx++;
    return true;
  }
  
  /**
   * Reads a keyword, beginning with {@link CommandFileConstants#KEYWORD_SIGN}.
   */
  private CommandToken readKeywordToken()
    throws IOException, CommandException
  {
    strBuf.setLength(0);
    try
    {
      // The '#' is already consumed. Reading stops at the first char outside ASCII letters and
      // digits.
      while (getRawChar() && isLetterOrDigit(currChar))
        strBuf.append(currChar);
    }
    catch (EOFException e)
    {
      // could not read currChar - omit this here
      currChar = ' ';
    }
    // Rejects a bare "#" and a keyword glued to another char, e.g. "#field:".
    if ((strBuf.length() <= 0) || !isWhitespace())
      throwException();
    return new CommandToken(strBuf.toString(), CommandToken.Type.KEYWORD);
  }

  /**
   * reads a simple string un till a whitespace
   */
  private CommandToken readSimpleStringToken()
    throws IOException, CommandException
  {
    strBuf.setLength(0);

    try
    {
      do
      {
        // Stops before whitespace, a bracket or a quote. The first char appended is the one
        // already in currChar.
        if (isWhitespace() || //
            (currChar == START_COMMENT) || //
            (currChar == STOP_COMMENT) || //
            (currChar == STRING_DELIMITER))
          break;

        strBuf.append(currChar);
      } while (getRawChar());
    }
    catch (EOFException e)
    {
      // could not read currChar - omit this here
      currChar = ' ';
    }
    // An argument must end in whitespace or end of input, e.g. "abc[" fails on '['.
    if (!isWhitespace())
      throwException();

    return new CommandToken(strBuf.toString(), CommandToken.Type.ARGUMENT);
  }

  
  /**
   * Reads a comment, beginning with {@link CommandFileConstants#START_COMMENT}.
   */
  private CommandToken readComment()
    throws IOException, CommandException
  {
    strBuf.setLength(0);
    // Nesting depth. Brackets inside quotes are not counted, e.g. "[a [b] 'x]' c]" yields "a [b]
    // 'x]' c".
    int commentLevel = 1;
    boolean inString = false;

    while (commentLevel > 0)
    {
      // Input that ends before the depth returns to 0 is an error.
      if (!getRawChar())
        throw new CommandException(START_COMMENT + " not closed"); //$NON-NLS-1$
      strBuf.append(currChar);
      switch (currChar)
      {
        case STRING_DELIMITER:
        {
          inString = !inString; // Skip characters inside strings
          break;
        }
        case START_COMMENT:
        {
          if (!inString)
            ++commentLevel; // Only nest if not inside a string
          break;
        }
        case STOP_COMMENT:
        {
          if (!inString)
            --commentLevel; // Only nest if not inside a string
          break;
        }
      }
    }
    // Drops the closing ']' that the last iteration appended.
    strBuf.setLength(strBuf.length() - 1);
    return new CommandToken(strBuf.toString(), CommandToken.Type.COMMENT);
  }

  /**
   * Reads a comment and skip it. Will not return anything.
   */
  private void skipComment()
    throws IOException, CommandException
  {
    // Same nesting and quote rules as readComment without collecting text; keep the two in step.
    int commentLevel = 1;
    boolean inString = false;

    while (commentLevel > 0)
    {
      if (!getRawChar())
        throw new CommandException(START_COMMENT + " not closed"); //$NON-NLS-1$
      switch (currChar)
      {
        case STRING_DELIMITER:
        {
          inString = !inString; // Skip characters inside strings
          break;
        }
        case START_COMMENT:
        {
          if (!inString)
            ++commentLevel; // Only nest if not inside a string
          break;
        }
        case STOP_COMMENT:
        {
          if (!inString)
            --commentLevel; // Only nest if not inside a string
          break;
        }
      }
    }
  }
  
  /**
   * Reads a string in STRING_DELIMITERs and return this as an ARGUMENT. Double delimiters are used within a string to
   * indicate a delimiter in the string. In simple cases the string delimiter is ' (single quote). They must only be
   * used when a whitepace is within the string, i.e. when a single word is scanned the STRING_DELIMITERs have to be
   * omitted.
   */
  @SuppressWarnings("boxing")
  private CommandToken readComplexStringToken()
    throws IOException, CommandException
  {
    strBuf.setLength(0);

    while (true)
    {
      if (!getRawChar())
        throw new CommandException(STRING_DELIMITER + " not closed"); //$NON-NLS-1$
      if (currChar == STRING_DELIMITER)
      {
        // Look-ahead: a doubled quote is an escaped quote, e.g. 'it''s x' yields "it's x". At end
        // of input currChar becomes ' ', so a closing quote there is accepted.
        getRawChar(); // Now we know
        if (currChar == STRING_DELIMITER)
        {
          strBuf.append(STRING_DELIMITER); // STRING_DELIMITER in the string -> '' -> only '
          continue;
        }
        if (isWhitespace())
          break;
        // The closing quote must be followed by whitespace, e.g. 'ab'c fails on 'c'.
        throwException();
      }
      strBuf.append(currChar);
    }
    return new CommandToken(strBuf.toString(), CommandToken.Type.ARGUMENT);
  }
  
  /**
   * Throws an exception on the current currChar.
   */
  private void throwException()
    throws CommandException
  {
    throw new CommandException("Unexpected character: '" + currChar + "' (" + ((int) currChar) + ")"); //$NON-NLS-1$ //$NON-NLS-3$//$NON-NLS-2$//$NON-NLS-4$ //$NON-NLS-5$
  }

  /**
   * Returns true if a currChar is a whitespace.
   */
  private boolean isWhitespace()
  {
    return Character.isWhitespace(currChar);
  }

  /**
   * Returns true if a currChar is a letter or digit.
   */
  public static boolean isLetterOrDigit(char ch)
  {
    // Letters are ASCII only, but Character.isDigit also accepts non-ASCII digits.
    if ((('a' <= ch) && (ch <= 'z')) || //
        (('A' <= ch) && (ch <= 'Z')) || //
        Character.isDigit(ch))
      return true;
    return false;
  }

  
  /**
   * Scans from the stream up to the next keyword (gets the first keyword and all arguments til the next one).
   * 
   * @param args is filled with the list of arguments
   * 
   * @return the next keyword (interned) or null, if there are no more tokens
   * 
   * @throws IOException
   * @throws CommandException
   */
  @SuppressWarnings("boxing")
  public String scanNextCommand(List<String> args)
    throws IOException, CommandException
  {
    // Arguments read before a keyword are appended to args, and the keyword ends the scan. args is
    // never cleared here.
    while (hasMoreTokens())
    {
      CommandToken aToken = getNextToken(false);

      if (aToken == null || aToken.isComment()) // e. g. start of comment
        continue;

      if (aToken.isKeyword()){
        // Interned, so the result can be compared by identity with string constants.
        return aToken.getValue().intern();
      }
      else
        args.add(aToken.getValue());
    }

    // Input holding only comments or whitespace returns null. Arguments with no following keyword
    // are an error.
    if (args.isEmpty())
      return null;
    throw new IOException("Keyword expected");
  }

  /**
   * @return the line separator found in the scanned input, or null if none was found yet
   */
  public String getLineSeparator()
  {
    return lineSeparator;
  }
  
}
