package ch.veltavan.commandInOut;

import static ch.veltavan.commandInOut.CommandFileConstants.KEYWORD_SIGN;
import static ch.veltavan.commandInOut.CommandFileConstants.START_COMMENT;
import static ch.veltavan.commandInOut.CommandFileConstants.STOP_COMMENT;
import static ch.veltavan.commandInOut.CommandFileConstants.STRING_DELIMITER;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes command files in UTF-8, as read by {@link CommandScanner}: one command per line, its
 * arguments followed by its keyword (<code>arg1 'arg 2' #keyword</code>), and comments in square
 * brackets. Write errors are thrown as {@link UncheckedIOException}.
 */
public class CommandWriter
{
  private static final char[] BAD_CHARACTERS = {' ', '\t', '\r', '\n', STRING_DELIMITER, START_COMMENT, STOP_COMMENT,
      KEYWORD_SIGN};

  private final Writer writer;

  /** the line separator set explicitly, null for the one of the system */
  private String lineSeparator;

  public CommandWriter(OutputStream outputStream)
  {
    this.writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
  }

  /**
   * @return the line separator that was set, or null if the one of the system is used
   */
  public String getLineSeparator()
  {
    return lineSeparator;
  }

  public void setLineSeparator(String lineSeparator)
  {
    this.lineSeparator = lineSeparator;
  }

  /**
   * Writes a command line: all tokens but the last are arguments, the last one is the keyword.
   */
  public void writeCommand(String[] tokens)
  {
    StringBuilder line = new StringBuilder();
    for (int pos = 0; pos < tokens.length - 1; pos++)
    {
      line.append(encodeStringToken(tokens[pos], true, true)).append(' ');
    }
    if (tokens.length > 0)
    {
      line.append(KEYWORD_SIGN).append(tokens[tokens.length - 1]);
    }
    writeLine(line.toString());
  }

  /**
   * Writes a comment line: <code>[comment]</code>.
   */
  public void writeComment(String comment)
  {
    writeLine(START_COMMENT + comment + STOP_COMMENT);
  }

  public void flush()
  {
    try
    {
      writer.flush();
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private void writeLine(String line)
  {
    try
    {
      writer.write(line);
      writer.write(lineSeparator != null ? lineSeparator : System.lineSeparator());
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Encodes a string token. A token containing special characters (whitespace, quotes, comment or
   * keyword signs) or an empty token is enclosed in single quotes, and quotes in its body are
   * doubled. E.g. "a b" becomes "'a b'", "it's" becomes "'it''s'", and "" becomes "''".
   *
   * @param beginDelimiter whether the opening quote is written (if quoting is needed)
   * @param endDelimiter whether the closing quote is written (if quoting is needed)
   */
  public static String encodeStringToken(String token, boolean beginDelimiter, boolean endDelimiter)
  {
    boolean quote = token.isEmpty();
    for (char bad : BAD_CHARACTERS)
    {
      quote = quote || token.indexOf(bad) >= 0;
    }
    if (!quote)
    {
      return token;
    }
    StringBuilder output = new StringBuilder(token.length() + 5);
    if (beginDelimiter)
    {
      output.append(STRING_DELIMITER);
    }
    for (int pos = 0; pos < token.length(); pos++)
    {
      char ch = token.charAt(pos);
      if (ch == STRING_DELIMITER)
      {
        output.append(STRING_DELIMITER);
      }
      output.append(ch);
    }
    if (endDelimiter)
    {
      output.append(STRING_DELIMITER);
    }
    return output.toString();
  }
}
