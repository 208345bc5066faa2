package ch.veltavan.checking;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Default message container that is generated as message from FormatChecks.
 * <p>
 */
public class FormatCheckMessage implements Cloneable
{
  /**
   * Doubled single quotes are MessageFormat's escape for a literal quote.
   */
  private final static MessageFormat INVALID_VALUE_FORMAT =
      new MessageFormat("Invalid character ''{0}'' at position {1} in ''{2}''.");

  private String input;
  private FormatChecker checker;
  private String message;
  private int errorPos;

  /**
   * Sets the FormatChecker.<br>
   * The Checker itself will probably be set by a FormatChecker implementation.<br>
   * You may not change this.<br>
   * 
   * @param checker
   */
  public void setChecker(FormatChecker checker) {
    this.checker = checker;
  }

  /**
   * Sets the input that produced the message.<br>
   * The input will probably be set automatically by the checker.<br>
   * You may not change this.<br>
   * 
   * @param input
   */
  public void setInput(String input) {
    this.input = input;
    // Regenerates immediately, so setChecker must come first; a null checker throws
    // NullPointerException here.
    generateMessage();
  }

  /**
   * Tells if the input produced an error.<br>
   * 
   * @return <code>true</code> if input had an error
   */
  public boolean isError() {
    return !isOk();
  }

  /**
   * @return <code>true</code> if input looked ok for the format.
   */
  public boolean isOk() {
    if (errorPos < 0) {
      return true;
    }
    return false;
  }

  /**
   * This method is only called by setInput method.<br>
   * If you call setMessage manually after it the message is not synchronized anymore with the checker result!<br>
   */
  protected void generateMessage()
  {
    if (this.checker.test(this.input)) {
      this.errorPos = -1;
      this.message = "";
    } else if (StringUtils.isEmpty(this.input)) {
      this.errorPos = 0;
      this.message = "Empty/null value is not allowed.";
    } else {
      // errorPos is 0-based and shown 1-based. For input "ab#" with position 2 the message reads
      // "Invalid character '#' at position 3 in 'ab#'."
      this.errorPos = this.checker.findErrorPosition(this.input);
      this.message = INVALID_VALUE_FORMAT.format(new Object[] {
          Character.valueOf(this.input.charAt(this.errorPos)),
          Integer.valueOf(this.errorPos + 1),
          this.input });
    }
  }

  @Override
  public Object clone() {
    try {
      // Shallow copy that shares the checker; callers reset checker and input right after cloning.
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public String toString()
  {
    return this.message;
  }

  protected FormatChecker getChecker(){
    return this.checker;
  }

  protected void setMessage(String message){
    this.message = message;
  }

  protected String getInput(){
    return this.input;
  }

}
