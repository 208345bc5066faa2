package ch.veltavan.commandInOut;

/**
 * The special characters of command files, as read by {@link CommandScanner} and written by
 * {@link CommandWriter}.
 *
 */
public interface CommandFileConstants {
  /** {@value #START_COMMENT}/{@value #STOP_COMMENT}: Surrounds a comment text */
  public static final char START_COMMENT = '['; 
  /** {@value #START_COMMENT}/{@value #STOP_COMMENT}: Surrounds a comment text */
  public static final char STOP_COMMENT = ']'; 
  /** {@value #KEYWORD_SIGN}: Denotes the beginning of a keyword */
  public static final char KEYWORD_SIGN = '#'; 
  /** {@value #STRING_DELIMITER}: Surrounds a string which can contain whitespace */
  public static final char STRING_DELIMITER = '\''; 
  
}
