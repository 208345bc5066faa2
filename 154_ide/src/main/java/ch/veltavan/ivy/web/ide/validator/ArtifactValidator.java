/*
 * Validates text through a FormatChecker and raises an exception when the checker reports an
 * error.
 */
package ch.veltavan.ivy.web.ide.validator;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.checking.FormatChecker;

public interface ArtifactValidator
{
  void validateAndThrow();

  default void validateAndThrow(FormatChecker formatChecker, String input)
  {
    validateAndThrow(formatChecker, input, formatChecker.getFormatName());
  }

  default void validateAndThrow(FormatChecker formatChecker, String input, String formatName)
  {
    FormatCheckMessage message = formatChecker.getValidationMessage(input);
    // Any message that is not an error returns normally; the exception text joins the format name
    // and the message.
    if (message.isError())
    {
      throw new IllegalArgumentException("Error validating "+formatName+": "+message.toString());
    }
  }
}
