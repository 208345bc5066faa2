/*
 * Wraps multi-line text so that each line fits a pixel width. Measuring is done by
 * GraphicsCalculator. The text is split into a list of lines, and each line that is too wide is
 * cut at a space. The remainder is inserted as the next line, so the loop visits it again and cuts
 * it further if needed. StringUtils.split drops empty tokens, so consecutive newlines collapse
 * into one.
 */
package ch.veltavan.ivy.bpmn2.ivy.util;

import ch.veltavan.util.collections.CollectionsUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AutoLineBreaker
{
  private static final char SPACE = ' ';
  private String longText;
  private int maxLengthInPx;

  public AutoLineBreaker(String longText, int maxLengthInPx)
  {
    this.longText = longText;
    this.maxLengthInPx = maxLengthInPx;
  }

  public String fitToMaxLineLength()
  {
    if (StringUtils.isBlank(longText))
    {
      return longText;
    }

    String[] split = StringUtils.split(longText, '\n');
    List<String> lines = CollectionsUtil.listify(split);

    breakLongLinesTillLowerThanMaxLength(lines);

    return StringUtils.join(lines, '\n');
  }

  private void breakLongLinesTillLowerThanMaxLength(List<String> lines)
  {
    // The list grows while it is iterated, so size() is re-read on every pass. A line with no
    // space anywhere after its first character is left too long.
    for (int l = 0; l < lines.size(); l++)
    {
      String line = lines.get(l);
      if (isLongerThan(line))
      {
        int lastSpaceCharPos = findLastPositionToSplit(line);

        boolean lineCanBeSplitted = lastSpaceCharPos > -1;
        if (lineCanBeSplitted)
        {
          String shortenedLine = line.substring(0, lastSpaceCharPos);
          String nextLine = line.substring(lastSpaceCharPos + 1);

          // The original line is replaced by its fitting part, and the remainder goes at l + 1.
          // Exactly one space character is dropped at the cut.
          lines.remove(l);
          lines.add(l, shortenedLine);
          lines.add(l + 1, nextLine);
        }
      }
    }
  }

  /**
   * Returns the index of the last space whose prefix still fits. For example, in "aa bb cc" where
   * only "aa bb" fits, the spaces at 2 and 5 both pass, and the result is 5. If even the first
   * word is too wide, that word's trailing space is used, giving an overlong line rather than no
   * cut. Returns -1 only when the line has no space.
   */
  private int findLastPositionToSplit(String line)
  {
    int lastSpaceCharPos = -1;
    for (int c = 0; c < line.length(); c++)
    {
      if (line.charAt(c) == SPACE)
      {
        if (isLongerThan(line.substring(0, c)))
        {
          if (lastSpaceCharPos == -1)
          {
            lastSpaceCharPos = c;
          }
          // Ends the scan at the first space whose prefix is too wide, because later prefixes are
          // only longer.
          c = line.length();
        }
        else
        {
          lastSpaceCharPos = c;
        }
      }
    }
    return lastSpaceCharPos;
  }

  private boolean isLongerThan(String text)
  {
    return GraphicsCalculator.isLongerThan(text, maxLengthInPx);
  }

}
