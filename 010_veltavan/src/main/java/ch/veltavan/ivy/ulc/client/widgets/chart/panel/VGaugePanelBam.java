/*
 * A Swing panel that wraps a steelseries RadialBargraph gauge in a BorderLayout with an optional
 * title panel, and applies sections, values, colours and theme to it. setSectionNValue reads
 * "levels" and "colors" arrays from a config map, rebuilds the gauge's sections, range and tick
 * spacing, and animates to the value. It then hands the panel to ChartThemeManagerBam, whose theme
 * reaches the panel through applyToChart, applyToPlot and applyToPlotItem. Turning the background
 * off saves the current background and paints in fields, and turning it on restores them. Only the
 * RadialBargraph constructor sets up fRadial and the child panels; most methods dereference them.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.panel;

import ch.veltavan.ivy.ulc.client.widgets.chart.ITransparentableComponentBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.builder.VGaugeBuilderBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.VChartUtilBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.ChartThemeManagerBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.IThemeableChartBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.VChartColorBam;
import ch.veltavan.ivy.ulc.client.widgets.utils.ColorUtilsBam;
import ch.veltavan.ivy.ulc.client.widgets.utils.GradientPanelBam;

import com.solvozo.base.client.GradientPaint;

import eu.hansolo.steelseries.gauges.Radial;
import eu.hansolo.steelseries.gauges.RadialBargraph;
import eu.hansolo.steelseries.tools.BackgroundColor;
import eu.hansolo.steelseries.tools.FrameDesign;
import eu.hansolo.steelseries.tools.LcdColor;
import eu.hansolo.steelseries.tools.Section;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.JLabel;

import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.callback.TimelineCallback;
import org.pushingpixels.trident.ease.Spline;

/**
 * Wrapper Panel of Gauge Bar Chart.
 *  
 */
public class VGaugePanelBam extends GradientPanelBam  implements IThemeableChartBam<RadialBargraph>, ITransparentableComponentBam
{
	private static final long serialVersionUID = 1L;

	/** The default bounds of the LCD display, relative to the gauge size. */
	private static final Rectangle2D DEFAULT_LCD_RECTANGLE = new Rectangle2D.Double(
			0.37, 0.55, 0.37, 0.12);

	/** The Gauge component. */
	private RadialBargraph fRadial;

	/** The color of background. */
	private Color fBackgroundColor;

	/** The Paint of the background. */
	private Paint fBgPaint;

	/** The Paint of the title. */
	private Paint fTitlePaint;

	/** The label of the title. */
	private JLabel fTopTitleLabel;

	/** The panel which comprises of the title's parts. */
	private GradientPanelBam fTitlePanel;

	/** The panel which comprises of the left's part. */
	private GradientPanelBam fLeftPanel;

	/** The panel which comprises of the bottom's parts. */
	private GradientPanelBam fBottomPanel;

	/** The value to choose the location of the Title (top or bottom). */
	private boolean fTitleOnTop;

	/** The configuration map, contains the informations of the rang and the color. */
	private Map<String, Object> sections;
	
	/**
	 *	default constructor, do nothing
	 */
	public VGaugePanelBam()
	{
	}
	
	/**
	 * The standard constructor
	 * 
	 * @param radial
	 */
	public VGaugePanelBam(RadialBargraph radial)
	{
		// The background colour is read before initialize because initialize gives every child
		// panel this colour.
		fRadial = radial;
		setLayout(new BorderLayout());
		this.fBackgroundColor = this.getBackground();

		this.fRadial.setBackgroundVisible(false);
		this.fRadial.setBackgroundColor(BackgroundColor.TRANSPARENT);
		this.fRadial.setLcdUnitStringVisible(false);
		this.fRadial.setHorizontalAlignment(JLabel.CENTER);
		// Changes the LCD_FACTORS rectangle of the gauge's type object in place with setRect.
		this.fRadial.getGaugeType().LCD_FACTORS.setRect(DEFAULT_LCD_RECTANGLE);
		this.fRadial.setFrameVisible(false);
		this.fRadial.setLedVisible(false);
		this.initialize(); 
	}

	/**
	 * Initializes the Panel.
	 */
	private void initialize()
	{
		// The label and panels are built only on the first call; later calls from setTitleOnTop
		// only redo the layout.
		if (fTopTitleLabel == null)
		{
			fTopTitleLabel = new JLabel();
			fTopTitleLabel.setText(fRadial.getTitle());

			fTitlePanel = new GradientPanelBam();
			fTitlePanel.setBackground(fBackgroundColor);
			fTitlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 10));
			fTitlePanel.add(fTopTitleLabel);

			fLeftPanel = new GradientPanelBam();
			fLeftPanel.setBackground(fBackgroundColor);
			fLeftPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 3, 0));

			fBottomPanel = new GradientPanelBam();
			fBottomPanel.setBackground(fBackgroundColor);
			fBottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 3));

		}
		// True puts the gauge in the centre with the left and bottom panels around it; false
		// removes the title panel. The title panel is added to the NORTH slot only by setTitle.
		if (fTitleOnTop)
		{
			add(fRadial, BorderLayout.CENTER);
			add(fLeftPanel, BorderLayout.WEST);
			add(fBottomPanel, BorderLayout.SOUTH); 
		}
		else
		{
			remove(fTitlePanel);
			add(fRadial, BorderLayout.CENTER);
		}
	}

	/**
	 * Sets the Section and the init Value of the Chart.
	 * 
	 * @param configs
	 */
	public void setSectionNValue(Map<String, Object> configs, Double nValue)
	{
		// A null config is stored but changes nothing else.
		sections = configs;
		if (sections != null)
		{
			// Section i spans levels[i] to levels[i+1], so levels needs one more entry than
			// colors. For example, levels {0, 50, 80, 100} with three colours give sections 0-50,
			// 50-80 and 80-100, and a range of 0 to 100.
			double[] fLevels = (double[]) sections.get("levels");
			Color[] fColors = (Color[]) sections.get("colors");
			// A null value falls back to the gauge's current LCD value.
			final Double value = nValue != null ? nValue : fRadial.getLcdValue();
			
			// The old maximum is read before the range changes, because animatedValue scales the
			// start of the tween by new max / old max.
			double maxValueOld = fRadial.getMaxValue();
			fRadial.resetSections();
			if(fLevels.length != 0)
			{
				fRadial.setMinValue(fLevels[0]);
				fRadial.setMaxValue(fLevels[fLevels.length - 1]);
			}
			for (int i=0; i < fColors.length; i++)
			{
				Color sectionColor = fColors[i];
				// Each section fill is its colour brightened twice at half alpha.
				fRadial.addSection(new Section(fLevels[i], fLevels[i + 1], sectionColor, ColorUtilsBam.setAlpha(sectionColor.brighter().brighter(), 0.5f), null, null));
			}
			
			// Keeps the LCD value within the new maximum.
			if (fRadial.getLcdValue() > fRadial.getMaxValue())
			{
				fRadial.setLcdValue(fRadial.getMaxValue());
			}
			
			if(fLevels.length != 0)
			{
				// The major spacing comes from VChartUtilBam for the range and its power of ten;
				// the minor spacing is one tenth of it. For example, range 100 gives digit 2.
				double delta = fLevels[fLevels.length - 1] - fLevels[0];
				int digit = (int) Math.floor(Math.log10(delta));
				double tickSpacing = VChartUtilBam.chooseGaugeTickSpacing(delta, digit);
				
				fRadial.setMinorTickSpacing(tickSpacing /10.0);
				fRadial.setMajorTickSpacing(tickSpacing);
			}

			this.animatedValue(value, maxValueOld);
			
			// The theme is applied after the sections exist, so applyToPlotItem can recolour them.
			ChartThemeManagerBam.getInstance().applyTheme(this);
		}
	}
	
	/**
	 * Animates both the bar value and the LCD readout to the same target.
	 */
	public void setValue(double value)
	{
		fRadial.setValueAnimated(value);
		fRadial.setLcdValueAnimated(value);
	}

	/**
	 * Sets the animation for the value
	 * 
	 * @param value
	 */
	private void animatedValue(double value, double maxValueOld)
	{
		double maxValue = fRadial.getMaxValue();
		double baseValue = 0.0;
		if(value < maxValue )
		{
			// Starts the tween at the value rescaled from the old range. For example, value 40
			// with the maximum changed from 200 to 100 gives 40 * 100 / 200 = 20, tweened to 40
			// over 2000 ms. At or above the maximum the tween starts from 0.
			baseValue = ((maxValue * value) / maxValueOld);
		}
		addTween(fRadial, "value", null, 2000, baseValue, value);
		
		//apply to lcdview
		fRadial.setValueAnimated(value);
		fRadial.setLcdValueAnimated(value);
	}
	
	public void setLedVisible(boolean visible)
	{
		fRadial.setLedVisible(visible);
	}

	/**
	 * Sets Font of the Title
	 * 
	 * @param font
	 */
	public void setTitleFont(Font font)
	{
		fTopTitleLabel.setFont(font);
	}
	
	/**
	 * Sets the location of the Title (Top or Sides).
	 * 
	 * @param onTop
	 */
	public void setTitleOnTop(boolean onTop)
	{
		fTitleOnTop = onTop;
		// Clears the gauge's built-in title so the title shows only in the label; getChartTitle
		// then falls back to the label text.
		fRadial.setTitle("");
		this.initialize();
	}
	
	public String getChartTitle()
	{
		String title = this.fRadial.getTitle();
		// Returns the label text when the gauge title is blank.
		return title.trim().equals("") ? fTopTitleLabel.getText() : title;
	}

	/**
	 * Sets the Title for the charts.
	 * 
	 * @param title
	 */
	public void setTitle(String title)
	{
		// A null title becomes "" on the gauge; only a non-empty title shows the title panel in
		// the NORTH slot.
		fRadial.setTitle(
				title == null ? "" : title);
		if (title != null && !title.isEmpty())
		{
			fTopTitleLabel.setText(title);
			add(fTitlePanel, BorderLayout.NORTH);
		}
		else
		{
			remove(fTitlePanel);
		}
	}

	public void setBulletVisible(boolean visible)
	{
		this.fRadial.getModel().setPostsVisible(visible);
	}

	public void setFrameInnerColor(Color color)
	{
		fRadial.setInnerFrameColor(color);
	}
	
	public void setFrameOuterColor(Color color)
	{
		fRadial.setOuterFrameColor(color);
		
	}

	/**
	 * Sets the color for the Background.
	 * 
	 * @param paint the paint to set
	 */
	public void setChartBackground(GradientPaint paint)
	{
		fRadial.setBackgroundVisible(true);
		fRadial.setBackgroundColor(BackgroundColor.CUSTOM);
		// Builds two separate java.awt.GradientPaint copies: one for this panel and the gauge, one
		// for the title panel. A non-null fBgPaint also stops applyToPlot from replacing the
		// background with the theme paint.
		this.fBgPaint = new java.awt.GradientPaint(paint.getX1(),
				paint.getY1(), paint.getColor1(), paint.getX2(),
				paint.getY2(), paint.getColor2(), paint.isCyclic());
		
		this.fTitlePaint = new java.awt.GradientPaint(paint.getX1(),
				paint.getY1(), paint.getColor1(), paint.getX2(),
				paint.getY2(), paint.getColor2(), paint.isCyclic());
		
		this.setPaint(fBgPaint);
		this.fTitlePanel.setPaint(fTitlePaint);
		fRadial.setCustomBackground(fBgPaint);
	}
	

	public void setLcdForeground(Color color)
	{
		this.fRadial.setCustomLcdForeground(color);
	}
	
	public void setLcdBackground(GradientPaint paint)
	{
		this.fRadial.setLcdColor(LcdColor.CUSTOM);
		this.fRadial.setCustomLcdBackground(new java.awt.GradientPaint(paint.getX1(),
				paint.getY1(), paint.getColor1(), paint.getX2(),
				paint.getY2(), paint.getColor2(), paint.isCyclic()));
	}
	
	public void setFramePaint(Color from, Color to)
	{
		fRadial.setFrameDesign(FrameDesign.CUSTOM);

		// The gradient runs vertically across the gauge bounds as they are at call time. It starts
		// with from brightened, reaches from at 7%, and holds to from 50% down.
		Point2D middleStart = new Point2D.Double(0, fRadial.getBounds2D().getMinY());
		Point2D middleStop = new Point2D.Double(0, fRadial.getBounds2D().getMaxY());
		float[] middleFractions = { 0.0f, 0.07f, 0.5f, 1.0f };
		Color[] middleColors3D =
		{ from.brighter(), from, to, to };

		fRadial.setCustomFrameDesign(new LinearGradientPaint(middleStart, middleStop, middleFractions, middleColors3D));
	}

	@Override
	public void setBackgroundEnbled(boolean enabled)
	{
		// Enabling restores the background and paints that the last disable saved.
		if (enabled)
		{
			this.setBackground(fBackgroundColor);
			this.setPaint(fBgPaint);
			fTitlePanel.setPaint(fTitlePaint);
		}
		else
		{
			// Disabling saves the current background, paint and title paint before clearing them,
			// so a later enable can bring them back.
			fBackgroundColor = this.getBackground();
			fBgPaint = this.getPaint();
			fTitlePaint = fTitlePanel.getPaint();
			this.setBackground(null);
			fTitlePanel.setPaint(null); 
			this.setPaint(null);
		}
	}

	@Override
	public void setPlotBackgroundEnabled(boolean enabled)
	{
		this.fRadial.setBackgroundVisible(enabled);
	}

	@Override
	public void setOpaque(boolean isOpaque)
	{
		super.setOpaque(isOpaque);
		// The default constructor leaves both fields null, so they are checked before use.
		if (fTitlePanel != null)
			fTitlePanel.setOpaque(isOpaque);
		if (fRadial != null)
			fRadial.setOpaque(isOpaque);
	}

	public void setTextColor(Color color)
	{
		fRadial.setLabelColor(color);
		fRadial.setTickmarkColor(color);
		// Turns off the theme-derived colours so the explicit label and tickmark colours take
		// effect.
		fRadial.setLabelColorFromThemeEnabled(false);
		fRadial.setTickmarkColorFromThemeEnabled(false);
		this.setLcdForeground(color);
		this.fTopTitleLabel.setForeground(color);
	}

	@Override
	public RadialBargraph getChartInstance()
	{
		return fRadial;
	}

	@Override
	public boolean chartIntanceOf(Class clazz)
	{
		// Compares class objects by identity, so only Radial.class itself matches; subclasses do
		// not.
		if (Radial.class == clazz) 
			return true; 
		return false;
	}

	@Override
	public void applyToChart(Paint paint, Color contrastPaint)
	{
		// Only records the current background, which setBackgroundEnbled(true) restores.
		this.fBackgroundColor = this.getBackground();
	}

	@Override
	public void applyToPlot(Paint paint, Color contrastPaint, Font titleFont)
	{
		// The theme paint is used only when setChartBackground has not set a background.
		if (this.fBgPaint == null)
		{
			this.setPaint(paint);
			this.fTitlePanel.setPaint(paint);
			this.fRadial.setBackgroundColor(BackgroundColor.CUSTOM);
			this.fRadial.setCustomBackground(paint);
		}

		this.fRadial.setTitleAndUnitFontEnabled(true);
		this.fRadial.setTitleAndUnitFont(titleFont);

		this.setTextColor(contrastPaint);
		
		this.fTopTitleLabel.setFont(titleFont);
	}

	@Override
	public void applyToPlotItem(Paint[] colors)
	{

		VChartColorBam gaugeColor = ChartThemeManagerBam.getInstance()
				.getCurrentThemeColor();
		PaintSupplier sectionColorProvider = new PaintSupplier(gaugeColor.getGaugeSectionPaints());
		for (Section section : fRadial.getModel().getSections())
		{
			// Sections still in the builder's default colour get theme colours in turn; other
			// fully opaque colours are set to half alpha, and translucent ones are left alone.
			if (ColorUtilsBam.isEquals(section.getColor(),
					VGaugeBuilderBam.DEFAULT_RANGE_COLOR))
			{
				section.setColor(sectionColorProvider.nextColor());
			}
			else
			{
				if (section.getColor().getAlpha() == 255)
				{
					section.setColor(ColorUtilsBam.setAlpha(
							section.getColor(), 0.5f));
				}
			}
		}
	}

	
	private class PaintSupplier
	{
		private Color[] fSectionPaints;

		/**
		 * Starts at -1 so the first nextColor returns element 0; with three paints the calls
		 * return indices 0, 1, 2, 0 and so on.
		 */
		private int fPaintIndex = -1;

		public PaintSupplier(Color[] sectionPaints)
		{
			this.fSectionPaints = sectionPaints;
		}

		public Color nextColor()
		{
			fPaintIndex += 1;
			return fSectionPaints[fPaintIndex % fSectionPaints.length];
		}
	}
	
	
	public void setTitleColor(Color color)
	{
		this.fTopTitleLabel.setForeground(color);
	}
	
	/**
	 * Provides Animation for the value.
	 * 
	 * @param mainObject
	 *            the component to set value
	 * @param propertyName
	 *            the name of the property should be apply value
	 * @param callback
	 * @param duration
	 *            the duration
	 * @param from
	 *            the start value
	 * @param to
	 *            the end value
	 */
	private void addTween(Object mainObject, String propertyName,
			TimelineCallback callback, int duration, double from, double to)
	{
		// Trident interpolates the named property through its setter on mainObject, with a spline
		// ease of 0.6. play() starts it and returns without waiting for it to finish.
		final Timeline timeline = new Timeline(mainObject);
		timeline.addPropertyToInterpolate(propertyName, from, to);
		timeline.setDuration(duration);
		if (callback != null)
			timeline.addCallback(callback);
		timeline.setEase(new Spline(0.6f));
		timeline.play();
	}
}
