/*
 * Pairs an EL validation result with an absolute range in the file, shifting a message range that
 * is relative to the expression by the start of the enclosing range.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.xml.TextRanges;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

public record XhtmlValidationResult(ValidationResult result, TextRange range)
{
  public static XhtmlValidationResult of(ValidationResult result, TextRange range, boolean isAttribute)
  {
    var relative = result.message().location().range();
    // A missing or empty relative range falls back to the whole enclosing range.
    if (relative == null || relative.start() == relative.end())
    {
      return new XhtmlValidationResult(result, range);
    }

    // For an attribute starting at 100 with relative range 3..7, the result is 104..108. Without
    // the attribute flag it is 103..107.
    var offset = isAttribute ? 1 : 0;

    var start = range.start() + relative.start() + offset;
    var end = range.start() + relative.end() + offset;

    return new XhtmlValidationResult(result, TextRanges.of(start, end));
  }
}
