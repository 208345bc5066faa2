/*
 * Builds the base format message, then replaces it with the checker's reason when the input
 * matches a forbidden name.
 */
package ch.veltavan.checking;

public class ForbiddenJavaKeywordsFormatCheckMessage extends FormatCheckMessage {
  @Override
  protected void generateMessage() {
    super.generateMessage();
    ForbiddenJavaKeywordsFormatChecker checker = (ForbiddenJavaKeywordsFormatChecker) getChecker();
    if (checker.isForbiddenNameMatch(getInput())) {
      setMessage("The input '" + getInput() + "' is not allowed (" + checker.getReason() + ")");
    }
  }
}
