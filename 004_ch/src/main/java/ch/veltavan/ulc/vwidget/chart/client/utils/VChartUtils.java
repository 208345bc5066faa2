/*
 * Helpers that turn chart settings into JFreeChart text objects. createTextBlock builds a one-line
 * TextBlock whose text is cut to 40 characters with StringUtils.abbreviate. getTitleAlignment maps
 * the ChartConstant title-alignment strings to a HorizontalAlignment, and getTitlePrefix gives the
 * leading spaces to put before a title with that alignment.
 */
package ch.veltavan.ulc.vwidget.chart.client.utils;

import java.awt.Font;
import java.awt.Paint;
import java.text.BreakIterator;

import org.jfree.text.TextBlock;
import org.jfree.ui.HorizontalAlignment;

import ch.veltavan.ulc.vwidget.chart.common.ChartConstant;

/**
 * Utility class for VChart
 * 
 * 
 */
public final class VChartUtils
{
  /**
   * To prevent construct
   */
  private VChartUtils()
  {}

  /**
   * Creates a TextBlock, that is restricted to maximal 40 characters
   * 
   * @param text -
   *          create TextBlock with given text
   * @return textBlock with restricted text
   */
  public static TextBlock createTextBlock(String text, Font font, Paint paint)
  {
    TextBlock textBlock = new TextBlock();
    BreakIterator boundary = BreakIterator.getLineInstance();
    boundary.setText(text);
    // Text longer than 40 characters becomes its first 39 characters plus "...", so a 50-character
    // title ends up 42 characters long; shorter text is kept whole.
    textBlock.addLine(StringUtils.abbreviate(text, 40), font, paint);
    return textBlock;
  }

  /**
   * Only LEFT alignment gets a prefix: three spaces for a subtitle and two for a title. CENTER,
   * RIGHT and null all return the empty string.
   */
  public static String getTitlePrefix(HorizontalAlignment titleAlignment, boolean subtitle)
  {
    if (titleAlignment == HorizontalAlignment.LEFT)
    {
      if (subtitle == true)
      {
        return "   ";
      }
      else
      {
        return "  ";
      }
    }
    else
    {
      return "";
    }
  }
  
  public static HorizontalAlignment getTitleAlignment(String titleAlignmentString) 
  {
    HorizontalAlignment titleAlignment;
    // equals is called on the constant, so a null argument does not throw. Null and any
    // unrecognised string both yield null.
    if(ChartConstant.TITLE_CENTER_ALIGN.equals(titleAlignmentString))
    {
      titleAlignment =  HorizontalAlignment.CENTER;
    } 
    else if (ChartConstant.TITLE_LEFT_ALIGN.equals(titleAlignmentString)) 
    {
      titleAlignment =  HorizontalAlignment.LEFT;            
    } 
    else if (ChartConstant.TITLE_RIGHT_ALIGN.equals(titleAlignmentString)) 
    {
      titleAlignment =  HorizontalAlignment.RIGHT;            
    } 
    else
    {
      titleAlignment =  null;                  
    }
    
    return titleAlignment;
  }

}
