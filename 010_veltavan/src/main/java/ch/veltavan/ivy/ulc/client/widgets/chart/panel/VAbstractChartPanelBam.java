package ch.veltavan.ivy.ulc.client.widgets.chart.panel;

import ch.veltavan.ivy.ulc.client.widgets.chart.ITransparentableComponentBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.VChartUtilBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.IThemeableChartBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.VChartColorBam;
import ch.veltavan.ivy.ulc.client.widgets.utils.GradientPanelBam;

import com.solvozo.base.client.GradientPaint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockFrame;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.Dataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * Chart panel that keeps its own title panel and label, and stores the last background, plot and
 * legend paints so that backgrounds can be switched off and back on again.
 */
public abstract class VAbstractChartPanelBam extends GradientPanelBam implements IThemeableChartBam<JFreeChart>, ITransparentableComponentBam {

	protected Paint fBackgroundPaint;
	protected Paint fPlotBackgroundPaint;
	protected Paint fLegendPaint;
	private Paint[] fItemPaints;
	protected VChartPanelBam fChartPanel;
	protected GradientPanelBam fTitlePanel;
	protected JLabel fTopTitleLabel;
	protected HorizontalAlignment horizontalAlignment;
	protected VerticalAlignment verticalAlignment;
	
	/**
	 * applyDataset runs first, then a fresh drawing supplier is installed, so series colors start
	 * again from the first of fItemPaints.
	 */
	public void setDataset(Dataset dataset){
		applyDataset(dataset);
		apply2PlotItem();
	}

	/**
	 * Set chart model's dataset
	 * @param dataset - dataset to set
	 */
	public abstract void applyDataset(Dataset dataset);

	
	/**
	 * initialize must run before setTitleAlignment, because it creates fTopTitleLabel and
	 * fTitlePanel, and setTitleAlignment writes to the label.
	 */
	public VAbstractChartPanelBam(JFreeChart chart) {
		fChartPanel = new VChartPanelBam(chart);
		initialize();
		fChartPanel.setPopupMenu(null);
		setTitleAlignment("titleLeftAlign");
		setOutlineVisible(false);
	}

	protected void initialize() {
		// Creates the label and title panel only once, so a repeated initialize keeps the existing
		// title text and only re-adds the chart panel.
		if (fTopTitleLabel == null) {
			fTopTitleLabel = new JLabel();
			fTitlePanel = new GradientPanelBam();
			fTitlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			fTitlePanel.add(fTopTitleLabel);
		}
		
		add(fChartPanel, BorderLayout.CENTER);
		repaint();
	}

	public JFreeChart getChart() {
		return fChartPanel.getChart();
	}

	public VChartPanelBam getChartPanel() {
		return fChartPanel;
	}
	
	/**
	 * Sets the adjustable part of this chart's title
	 * @param title - part of title to set
	 * @return this instance of chart panel 
	 */
	public VAbstractChartPanelBam setTitle(String title) {
		if (title != null && !title.isEmpty()) {
			fTopTitleLabel.setText(title);
			// The title panel is attached only for a non-empty title. A null or empty title
			// detaches it but leaves the label text unchanged.
			add(fTitlePanel, BorderLayout.NORTH);
		} else {
			remove(fTitlePanel);
		}
		return this;
	}

	/**
	 * Gets the adjustable part of this chart's title
	 * @return String containing the adjustable part of the title
	 */
	public String getTitle() {		
		String title = fChartPanel.getChart().getTitle().getText();
		// Uses the chart's own title text when it is not blank, otherwise falls back to the label
		// text, which may carry the alignment prefix.
		return title.trim().equals("")? fTopTitleLabel.getText(): title;
	}

	/**
	 * 
	 * @return the <code>TextTitle</code>'s HorizontalAlignment
	 */
	public HorizontalAlignment getTitleHorizontalAlignment() {
		TextTitle tt = fChartPanel.getChart().getTitle();
		// Same fallback as getTitle: the stored alignment is returned only while the chart title
		// text is blank.
		return tt.getText().trim().equals("")? horizontalAlignment: tt.getHorizontalAlignment();
	}
	
	/**
	 * 
	 * @return the <code>TextTitle</code>'s VerticalAlignment
	 */
	public VerticalAlignment getTitleVerticalAlignment() {
		TextTitle tt = fChartPanel.getChart().getTitle();
		return tt.getText().trim().equals("")? verticalAlignment: tt.getVerticalAlignment();
	}
	
	/**
	 * Sets the font of the adjustable part of this chart's title
	 * @param font - text font to set
	 */
	public void setTitleFont(Font font) {
		fTopTitleLabel.setFont(font);
	}

	/**
	 * Sets chart's title's alignment
	 * @param titleAlignment - Align title to left, center, right
	 */
	public void setTitleAlignment(String titleAlignment) {
		horizontalAlignment = VChartUtilBam.getTitleAlignment(titleAlignment);
		// The label gets the non-subtitle prefix (false), and text subtitles below get the
		// subtitle prefix (true).
		fTopTitleLabel.setText(VChartUtilBam.getTitlePrefix(horizontalAlignment, false) + fTopTitleLabel.getText());
		// processes sub titles
		for (Object subTitle : fChartPanel.getChart().getSubtitles()) {
			if (subTitle instanceof TextTitle) {
				TextTitle tt = (TextTitle)subTitle;
				tt.setHorizontalAlignment(horizontalAlignment);				
				tt.setText(VChartUtilBam.getTitlePrefix(horizontalAlignment, true) + tt.getText());
			}
		}
	}

	/**
	 * Sets chart's plot outline to visible or invisible
	 * @param visible - if true then the plot outline is set visible
	 */
	public void setOutlineVisible(boolean visible) {
		fChartPanel.getChart().getPlot().setOutlineVisible(visible);
	}

	/**
	 * Sets color range the legend item
	 * @param fractions - float array which shows the ratio of the use of the color in whole
	 * @param colors - A set of color that need to set  
	 */
	public void setLengendItemPaint(float[] fractions, Color[] colors) {
		if (fChartPanel.getChart().getLegend() != null) {
			// The gradient spans one unit vertically, from y 0 to 1. REFLECT mirrors the colors
			// beyond that span. The fractions must increase within 0 to 1 and match the colors in
			// length, or LinearGradientPaint throws IllegalArgumentException.
			fChartPanel.getChart().getLegend().setItemPaint(new LinearGradientPaint(0, 0, 0, 1, fractions, colors, MultipleGradientPaint.CycleMethod.REFLECT));
		}
	}

	/**
	 * Sets color range of the legend's background
	 * @param fractions - float array which shows the ratio of the use of the color in whole
	 * @param colors - A set of color that need to set  
	 */
	public void setLengendBackgroundPaint(float[] fractions, Color[] colors) {
		if (fChartPanel.getChart().getLegend() != null) {
			fChartPanel.getChart().getLegend().setBackgroundPaint(new LinearGradientPaint(0, 0, 0, 1, fractions, colors, MultipleGradientPaint.CycleMethod.REFLECT));
		}
	}

	/**
	 * Sets background visibility of chart
	 * @param enabled - if true then the chart's background is painted
	 */
	@Override
	public void setBackgroundEnbled(boolean enabled) {
		if (enabled) {
			// Restores the paints saved by an earlier disable call.
			setPaint(fBackgroundPaint);
			fChartPanel.getChart().setBackgroundPaint(fBackgroundPaint);
			fTitlePanel.setPaint(fBackgroundPaint);
			if (fChartPanel.getChart().getLegend() != null) {
				fChartPanel.getChart().getLegend().setBackgroundPaint(fLegendPaint);
			}
		} else {
			Paint bgPaint = fChartPanel.getChart().getBackgroundPaint();
			setChartBackgroundPaint(null);
			// Assigned after setChartBackgroundPaint(null), which sets fBackgroundPaint to null.
			fBackgroundPaint = bgPaint;
			
			if (fChartPanel.getChart().getLegend() != null) {
				// The legend paint is saved before it is cleared, so enabling can put it back.
				fLegendPaint = fChartPanel.getChart().getLegend().getBackgroundPaint();
				fChartPanel.getChart().getLegend().setBackgroundPaint(null);
				/*
				 * REMOVE LEGEND'S BORDER
				 */
				fChartPanel.getChart().getLegend().setFrame(new BlockFrame() {
					@Override
					public RectangleInsets getInsets() {
						return RectangleInsets.ZERO_INSETS;
					}
					
					@Override
					public void draw(Graphics2D g2, Rectangle2D area) {}
				});
			}
		}
	}
	
	/**
	 * Sets plot's background visibility of chart
	 * @param enabled - if true then the plot's background is painted
	 */
	@Override
	public void setPlotBackgroundEnabled(boolean enabled) {
		if (enabled) {
			fChartPanel.getChart().getPlot().setBackgroundPaint(fPlotBackgroundPaint);
			fTitlePanel.setPaint(fPlotBackgroundPaint);
			setPaint(fPlotBackgroundPaint);
		} else {
			Paint bgPaint = fChartPanel.getChart().getPlot().getBackgroundPaint();
			setPlotBackgroundPaint(null);
			// Assigned after setPlotBackgroundPaint(null), which sets fPlotBackgroundPaint to
			// null. Swapping these two lines would lose the saved paint.
			fPlotBackgroundPaint = bgPaint;
		}
	}

	/**
	 * Sets opacity of this chart and its title panel
	 * @param isOpaque - if false, the chart is transparent
	 */
	@Override
	public void setOpaque(boolean isOpaque){
		super.setOpaque(isOpaque);
		// fTitlePanel is null until initialize has run. The check lets this override be called
		// before then.
		if (fTitlePanel != null) {
			fTitlePanel.setOpaque(isOpaque);
		}
	}
	
	/**
	 * Sets the color of titles, legend items and axis texts
	 * @param textColor - color to set
	 */
	public void setTextColor(Color textColor) {
		applyToTextTitle(textColor);
		if (fChartPanel.getChart().getPlot() instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot)fChartPanel.getChart().getPlot();
			setAxisTextColor(categoryPlot, textColor);
		}
	}
	
	/**
	 * Sets chart background color such as black, red, green, blue, yellow, transparent, etc.
	 * @param bgPaint - color to set
	 */
	public void setChartBackgroundPaint(GradientPaint bgPaint) {
		if (bgPaint == null){
			fChartPanel.getChart().setBackgroundPaint(null);
			fChartPanel.getChart().getPlot().setBackgroundPaint(null);
			fTitlePanel.setPaint(null);
			setPaint(null);
			fBackgroundPaint = null;
		} else {
			// Copies the ULC client gradient into a java.awt.GradientPaint with the same points,
			// colors and cyclic flag. It is applied to chart, plot, title panel and this panel so
			// they paint alike.
			fBackgroundPaint = new java.awt.GradientPaint(bgPaint.getX1(), bgPaint.getY1(), bgPaint.getColor1(), bgPaint.getX2(), bgPaint.getY2(), bgPaint.getColor2(), bgPaint.isCyclic());
			fChartPanel.getChart().setBackgroundPaint(fBackgroundPaint);
			fChartPanel.getChart().getPlot().setBackgroundPaint(fBackgroundPaint);
			fTitlePanel.setPaint(fBackgroundPaint);
			setPaint(fBackgroundPaint);
		}
	}
	
	/**
	 * Sets background color for a chart's plot
	 * @param bgPaint - color to set
	 */
	public void setPlotBackgroundPaint(GradientPaint bgPaint) {
		if (bgPaint == null) {
			// Clears only the plot, this panel and the title panel. The chart background is left
			// as it is.
			fChartPanel.getChart().getPlot().setBackgroundPaint(null);
			setPaint(null);
			fTitlePanel.setPaint(null);
			fPlotBackgroundPaint = null;
		} else {
			fPlotBackgroundPaint = new java.awt.GradientPaint(bgPaint.getX1(), bgPaint.getY1(), bgPaint.getColor1(), bgPaint.getX2(), bgPaint.getY2(), bgPaint.getColor2(), bgPaint.isCyclic());
			fChartPanel.getChart().getPlot().setBackgroundPaint(fPlotBackgroundPaint);
			setPaint(fPlotBackgroundPaint);
			fTitlePanel.setPaint(fPlotBackgroundPaint);
		}		
	}
	
	@Override
	public JFreeChart getChartInstance() {
		return fChartPanel.getChart();
	}

	@Override
	public boolean chartIntanceOf(@SuppressWarnings("rawtypes")Class chartClass) {
		// True only for JFreeChart itself, not for its subclasses.
		if (JFreeChart.class == chartClass) {
			return true;
		}
		return false;
	}
	
	@Override
	public void applyToChart(Paint bgColor, Color textColor) {
		fBackgroundPaint = bgColor;
		// The chart draws no background and its panel is not opaque, so the gradient painted by
		// this panel and the title panel shows through.
		fChartPanel.getChart().setBackgroundPaint(null);
		fChartPanel.setBackground(null);
		fChartPanel.setOpaque(false);
		fTitlePanel.setPaint(bgColor);
		setPaint(bgColor);
		applyToTextTitle(textColor);
	}

	@Override
	public void applyToPlot(Paint bgColor, Color textColor, Font textFont) {
		fPlotBackgroundPaint = bgColor;
		Plot plot = fChartPanel.getChart().getPlot();		
		setPaint(bgColor);
		plot.setBackgroundPaint(bgColor);
		fTopTitleLabel.setFont(textFont);
		
		if (plot instanceof PiePlot) {
			PiePlot piePlot = (PiePlot) plot;			
			piePlot.setLabelOutlinePaint(null);
			if (bgColor instanceof java.awt.GradientPaint) {
				java.awt.GradientPaint tmpBgColor = (java.awt.GradientPaint) bgColor;
				// For pie plots, the gradient is rebuilt over the same points with color1 and
				// color2 swapped, so the pie background runs opposite to the panel's.
				java.awt.GradientPaint gradientBgColor = new java.awt.GradientPaint(
						tmpBgColor.getPoint1(), 
						tmpBgColor.getColor2(), 
						tmpBgColor.getPoint2(),
						tmpBgColor.getColor1());
				plot.setBackgroundPaint(gradientBgColor);
			}

		} else if (plot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) plot;
			categoryPlot.getRenderer().setBaseItemLabelFont(textFont);
			setAxisTextColor(categoryPlot, textColor);
			
			if (categoryPlot.getRenderer() instanceof BarRenderer3D) {
				((BarRenderer3D)categoryPlot.getRenderer()).setWallPaint(VChartColorBam.BAR_PLOT_WALL_PAINT);
			}
		}
	}

	/**
	 * Expects the plot to have a renderer and both axes.
	 */
	private void setAxisTextColor(CategoryPlot categoryPlot, Color textColor) {
		categoryPlot.getRenderer().setBaseItemLabelPaint(textColor);
		categoryPlot.getDomainAxis().setLabelPaint(textColor);
		categoryPlot.getDomainAxis().setTickLabelPaint(textColor);
		categoryPlot.getRangeAxis().setLabelPaint(textColor);
		categoryPlot.getRangeAxis().setTickLabelPaint(textColor);
	}

	@Override
	public void applyToPlotItem(Paint[] itemPaints) {
		fItemPaints = itemPaints;
		apply2PlotItem();
	}

	private void apply2PlotItem() {
		// A new supplier restarts its paint sequence at index 0.
		fChartPanel.getChart().getPlot()
				.setDrawingSupplier(new DefaultDrawingSupplier(
						fItemPaints,
						DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,
						DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
						DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
						DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE, 
						DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
	}
	
	/**
	 * Sets textColor for chart's title, legend's items and subtitles' text
	 * @param textColor - color to set
	 */
	private void applyToTextTitle(Color textColor) {
		fChartPanel.getChart().getTitle().setPaint(textColor);
		fTopTitleLabel.setForeground(textColor);
		if (fChartPanel.getChart().getLegend() != null) {
			fChartPanel.getChart().getLegend().setItemPaint(textColor);
		}
		for (Object subTitle : fChartPanel.getChart().getSubtitles()) {
			if (subTitle instanceof TextTitle) {
				TextTitle tt = (TextTitle)subTitle;
				tt.setPaint(textColor);
			}
		}
	}
	
	/**
	 * Sets paint color for chart's title
	 * @param titleColor - color to set
	 */
	public void setTitleColor(Color titleColor){
		fTopTitleLabel.setForeground(titleColor);
	} 
}
