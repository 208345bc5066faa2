/*
 * Precomputes line start offsets once through LineBreaks.starts and maps each offset to a 1-based
 * line and column by binary search, which relies on those starts being in ascending order.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.Arrays;

/**
 * Maps character offsets of a text to 1-based line and column positions.
 */
public final class OffsetPositionMapper implements ProjectValidatorResult.PositionMapper {

  private final int[] lineStarts;

  private OffsetPositionMapper(int[] lineStarts) {
    this.lineStarts = lineStarts;
  }

  public static OffsetPositionMapper of(String content) {
    return new OffsetPositionMapper(LineBreaks.starts(content));
  }

  @Override
  public ProjectValidatorResult.Position positionAt(int offset) {
    // With starts [0,5,12] and offset 7, binarySearch returns -3, so line = 1, column = 2 and the
    // result is (2,3); an exact hit at 5 gives (2,1).
    int line = Arrays.binarySearch(lineStarts, offset);
    if (line < 0) {
      line = -line - 2;
    }
    // Clamps to the first line when the offset lies before the first start.
    line = Math.max(line, 0);
    int column = offset - lineStarts[line];
    return ProjectValidatorResult.Position.of(line + 1, column + 1);
  }
}
