/*
 * Text node that maps positions inside its content to document ranges.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

public non-sealed interface XmlText extends XmlNode {

  String content();

  int startOffset();

  default TextRange rangeOf(int position, int length) {
    // Shifts by the node's start offset: offset 40, position 5 and length 3 give the range 45 to
    // 48.
    return range(startOffset() + position, startOffset() + position + length);
  }

  private static TextRange range(int start, int end) {
    return TextRanges.of(start, end);
  }

}
