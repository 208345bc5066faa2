package ch.veltavan.ivy.ulc.server.widgets.chart;

import ch.veltavan.ulc.common.widgets.ChartTypeExBam;
import ch.veltavan.solvozo.UlcMacroExpandAspect;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.server.GradientPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Gauge chart. Sections are collected locally and turned into the "levels" and "colors" config
 * entries only when the state is uploaded.
 */
public class ULCVGaugeBam extends ULCVAbstractChartBam
{
  private static final long serialVersionUID = 1L;
  private List<Section> fSections = new ArrayList<Section>();
  private double fValue;
  private boolean fValueLazied;
  
  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.widgets.chart.UIVGaugeBam";
  }
  
  @Override
  protected ChartTypeExBam submitType(boolean is3dChart)
  {
    return ChartTypeExBam.GAUGE;
  }

  @Override
  protected void uploadStateUI()
  {
    // Sections are converted first, so the upload carries the current sections.
    prepareSection();

    super.uploadStateUI();
  }

  private void prepareSection()
  {
    // levels has one more slot than colors: the start of every section plus the stop of the last
    // one. Sections (0,50,green), (50,80,yellow) and (80,100,red) give levels [0,50,80,100] and
    // colors [green,yellow,red]. With no sections, levels is a single 0.0 and colors is empty.
    final double[] levels = new double[fSections.size() + 1];
    final Color[]  colors = new Color[fSections.size()];

    for (int i = 0; i < fSections.size(); i++)
    {
      final Section section = fSections.get(i);

      colors[i] = section.getColor();
      levels[i] = section.getStart();

      // Only the last section contributes its stop; the stops of earlier sections are not used, so
      // sections must be added in ascending order without gaps.
      if (i == fSections.size() - 1 )
      {
        levels[i+1] = section.getStop();
      }
    }
    this.setConfig("levels", levels);
    this.setConfig("colors", colors);
  }

  public void uploadSection()
  {
    prepareSection();
    // The value is included only if the last two-argument setValue was lazy, otherwise null. The
    // one-argument setValue does not clear the lazy flag.
    Double nValue = fValueLazied ? fValue : null;
    // The whole config map and the value are sent as one composite entry.
    setCompositeStateUI("sectionNValue", new Object[] {fConfigs, nValue });
  }

  public void resetSection()
  {
    // Only the local list is cleared; the client keeps its sections until the next upload.
    this.fSections.clear();
  }

  /**
   * Tells how the band gauge is to be partitioned. The value
   * range is subdivided as follows [0..section0stop)[section0stop..section1stop)[section1stop..maxValue]
   * 
   * @param start double
   * @param stop double
   * @param color {@link Color}
   */
  public ULCVGaugeBam addSection(double start, double stop, Color color)
  {
    // Returns this for chaining. No check that start is below stop.
    this.fSections.add(new Section(start, stop, color));
    return this;
  }

  /**
   * Tells how the band gauge is to be partitioned. The value
   * range is subdivided as follows [0..section0stop)[section0stop..section1stop)[section1stop..maxValue]
   * 
   * @param start double
   * @param stop double
   */
  public ULCVGaugeBam addSection(double start, double stop)
  {
    this.fSections.add(new Section(start, stop));
    return this;
  }

  public void setLedVisible(boolean isVisible)
  {
      this.setStateUI("ledVisible", isVisible);
  }

  public void setBulletVisible(boolean isVisible)
  {
      this.setStateUI("bulletVisible", isVisible);
  }


  public void setFrameInnerColor(final Color frameInnerColor)
  {
      this.setStateUI("frameInnerColor", frameInnerColor);
  }

  public void setFrameOuterColor(final Color frameOuterColor) 
  {
      this.setStateUI("frameOuterColor", frameOuterColor);
  }

  public void setChartBackground(final GradientPaint bgPaint)
  {
      this.setStateUI("chartBackground", bgPaint);
  }

  public void setLcdForeground(final Color lcdColor)  
  {
      this.setStateUI("lcdForeground", lcdColor);
  }
  
  public void setLcdBackground(GradientPaint lcdPaint)
  {
      this.setStateUI("lcdBackground", lcdPaint);
  }
  
  public void setFramePaint(Color gradientStart, Color gradientEnd)
  {
     this.setCompositeStateUI("framePaint", new Object[] {gradientStart, gradientEnd});
  }

  public void setTitleOnTop(boolean isOnTop)
  {
      this.setStateUI("titleOnTop", isOnTop);
  }

  public double getValue()
  {
      return this.fValue;
  }

  public void setValue(final double value)
  {
      this.fValue = this.setStateUI("value", value);
  }

  public void setValue(final double value, final boolean lazy)
  {
    // A lazy value is only stored and goes out with the next uploadSection; a non-lazy value is
    // sent at once.
    this.fValue = value;
    this.fValueLazied = lazy;
    if (!lazy)
    {
      this.fValue = this.setStateUI("value", value);
    }
  }

  public void setTitle(String title)
  {
      applyTitle(this, (String) macroExpand(UlcMacroExpandAspect.aspectOf(), title));
  }

  private static final void applyTitle(ULCVGaugeBam target, String title)
  {
    target.setStateUI("title", title);
    // The title field is kept in step with the state sent.
    target.title = title;
  }

  public void setUnit(String title)
  {
      applyUnit(this, (String) macroExpand(UlcMacroExpandAspect.aspectOf(), title));
  }

  private static final void applyUnit(ULCVGaugeBam target, String title)
  {
    target.setStateUI("unit", title);
  }

  /**
   * Set the minimum value of the Gauge-Scale
   * 
   * @param minValue double
   */
  public void setMinValue(double minValue)
  {
    this.setStateUI("minValue", minValue);
  }

  /**
   * Set the maximum value of the Gauge-Scale
   * 
   * @param maxValue double
   */
  public void setMaxValue(double maxValue)
  {
    this.setStateUI("maxValue", maxValue);
  }

  /**
   * Sets the number of decimal places.
   * 
   * @param decimals int
   */
  public void setLcdDecimals(int decimals)
  {
     this.setStateUI("lcdDecimals", decimals);
  }

  /**
   * Sets the bounds of the LCD display.
   * 
   * @param x double
   * @param y double
   * @param width double
   * @param height double
   */
  public void setLcdRectangle(double x, double y, double width, double height)
  {
     // The order is x, y, width, height.
     this.setCompositeStateUI("lcdRectangle", new Object[] {x, y, width, height});
  }

  /** Expands macros in the given argument through the ULC macro expand aspect. */
  private static Object macroExpand(UlcMacroExpandAspect aspect, Object value)
  {
    return UlcMacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_solvozo_UlcMacroExpandAspect$ch_veltavan_solvozo_UlcMacroExpandAspect$macroExpand(
            aspect, value);
  }

  /**
   * Helper Class. Tells how the band gauge is to be partitioned.
   * The value range is subdivided as follows [0..section0stop)[section0stop..section1stop)[section1stop..maxValue]
   */
  public static class Section
  {
      private double  fStart;
      private double fStop;
      private Color fColor;

      /**
       * Constructor
       * 
       * @param start
       * @param stop
       */
      public Section(double start, double stop)
      {
          this(start, stop, null);
      }

      /**
       * Constructor
       * 
       * @param start
       * @param stop
       * @param color
       */
      public Section(double start, double stop, Color color)
      {
          this.fStart = start;
          this.fStop = stop;
          this.fColor = color;
      }


      /**
       * @return the color of section
       */
      public Color getColor()
      {
        return fColor;
      }

      /**
       * @return the start of section
       */
      public double getStart()
      {
        return fStart;
      }

      /**
       * @return the stop of section
       */
      public double getStop()
      {
        return fStop;
      }

      @Override
      public boolean equals(Object obj)
      {
        if (obj == null)
        {
          return false;
        }
        if (getClass() != obj.getClass())
        {
          return false;
        }
        final Section other = (Section) obj;
        // Starts and stops are compared by bit pattern, so NaN equals NaN and 0.0 differs from
        // -0.0, which matches hashCode.
        if (Double.doubleToLongBits(this.fStart) != Double.doubleToLongBits(other.fStart))
        {
          return false;
        }
        if (Double.doubleToLongBits(this.fStop) != Double.doubleToLongBits(other.fStop))
        {
          return false;
        }
        // Colors are equal when both are null or when equals holds.
        if (this.fColor != other.fColor && (this.fColor == null || !this.fColor.equals(other.fColor)))
        {
          return false;
        }
        return true;
      }

      @Override
      public int hashCode()
      {
        int hash = 3;
        // Each double's 64-bit pattern is folded to an int by xoring its high and low halves.
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.fStart) ^ (Double.doubleToLongBits(this.fStart) >>> 32));
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.fStop) ^ (Double.doubleToLongBits(this.fStop) >>> 32));
        hash = 89 * hash + (this.fColor != null ? this.fColor.hashCode() : 0);
        return hash;
      }
  }
}
