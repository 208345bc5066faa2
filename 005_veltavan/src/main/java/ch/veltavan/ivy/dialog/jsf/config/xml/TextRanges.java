/*
 * Builds TextRange values from plain start and end offsets.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

public final class TextRanges {

  private TextRanges() {}

  public static TextRange of(int start, int end) {
    // Each call returns a new anonymous TextRange that reports both bounds exactly as passed.
    return new TextRange() {
      @Override
      public int start() {
        return start;
      }
      @Override
      public int end() {
        return end;
      }
    };
  }

}
