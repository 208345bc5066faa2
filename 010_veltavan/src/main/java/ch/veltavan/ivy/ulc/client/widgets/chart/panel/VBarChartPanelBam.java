package ch.veltavan.ivy.ulc.client.widgets.chart.panel;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.VChartUtilBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.VChartColorBam;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;

/**
 * Bar chart on a category plot. Several methods cast the range axis to NumberAxis or the renderer
 * to BarRenderer or BarRenderer3D.
 */
public class VBarChartPanelBam extends VPagingChartSupportPanelBam{

	public VBarChartPanelBam(JFreeChart chart) {
		super(chart);		
		// Sets the range axis for the dataset the chart was created with.
		fixDatasetWithZeroValuesDisplay();
	}
	
	/**
	 * Sets the range of y-axis of this bar chart 
	 * This is to fix the display of a bar chart whose first row of data is all zero  
	 */
	public void fixDatasetWithZeroValuesDisplay() {
		NumberAxis rangeAxis = (NumberAxis) getChart().getCategoryPlot().getRangeAxis();
		if (hasDatasetWithZeroValues()) {
			// A fixed 0 to 1 range is used when there is no dataset or row 0 is all zero, so the
			// axis still has a span to draw.
			rangeAxis.setRange(0, 1);
		} else {
			// Turns auto range back on, undoing a fixed range set for an earlier dataset.
			rangeAxis.setAutoRange(true);
		}
	}
	
	/**
	 * 
	 * @return boolean - true if there is no dataset or all values of its first row equal 0.  
	 */
	public boolean hasDatasetWithZeroValues() {
		CategoryDataset dataset = getChart().getCategoryPlot().getDataset();
		if (dataset != null) {
			int colCount = dataset.getColumnCount();
			for (int i = 0; i < colCount; i++) {
				// Only row 0 is checked. Values are compared numerically, and an empty cell
				// counts as zero.
				Number value = dataset.getValue(0, i);
				if (value != null && value.doubleValue() != 0) {
					return false;
				}
			}
			// Also reached when there are no columns, because the loop never runs.
			return true;
		}
		return true;
	}
	

	@Override
	public void applyDataset(Dataset dataset) {
		getChart().getCategoryPlot().setDataset((CategoryDataset) dataset);
		// The range is evaluated again for the new data.
		fixDatasetWithZeroValuesDisplay();
	}
	
	/**
	 * Sets the color for labels of this chart 
	 * @param color - the color to set
	 */
	public void setItemLabelColor(Color color){
		getChart().getCategoryPlot().getRenderer().setBaseItemLabelPaint(color);
	}

	/**
	 * Sets the wall's paint for the bar chart which has a 3D effect.
	 * @param fractions - Fractions of LinearGradientPaint
	 * @param colors - colors used for the wall
	 */
	public void setWallPaint(float[] fractions, Color[] colors){
		if (fractions != null && colors != null && getChart().getCategoryPlot().getRenderer() instanceof BarRenderer3D) {
			((BarRenderer3D) getChart().getCategoryPlot().getRenderer()).setWallPaint(
					new LinearGradientPaint(0f, 0f, 0f, 1f, fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE));
		}
	}
	
	/**
	 * Set the range axis is integer or not
	 * @param justDisplayingInteger - True - the range axis is integer
	 * 								- False - the range axis is left unchanged
	 */
	public void setRangeAxisToInteger(boolean justDisplayingInteger){
		if (justDisplayingInteger) {
			CategoryPlot p = getChart().getCategoryPlot();
			NumberAxis rangeAxis = (NumberAxis) p.getRangeAxis();
			// Only switches to integer tick units. Passing false does not restore earlier units.
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		}
	}
	
	/**
	 * @param visible Sets visible for label of columns.
	 */
	public void setColumnLabelVisibility(boolean visible){		
		CategoryPlot p = getChart().getCategoryPlot();
		CategoryItemRenderer itemRenderer = p.getRenderer();
		itemRenderer.setBaseItemLabelsVisible(visible);
	}
	
	/**
	 * @param isGradient if false sets a plain (non-gradient) bar painter
	 */
	public void setIsGradient(boolean isGradient){
		if (!isGradient) {
			CategoryPlot plot = getChart().getCategoryPlot();
			((BarRenderer)plot.getRenderer())
					.setBarPainter(new StandardBarPainter());
		}
	}
	
	/**
	 * Positions the category's positive item label relative to actual display
	 * @param categoryNumber - Category Number starting from 0  
	 * @param itemLabelAnchor - string - item label position anchor
	 * @param textAnchor - string - text label position anchor 
	 */
	public void setCategoryPositiveItemLabelPosition(int categoryNumber, String itemLabelAnchor, String textAnchor){
		CategoryPlot p = getChart().getCategoryPlot();
		CategoryItemRenderer itemRenderer = p.getRenderer();
		ItemLabelPosition itemlabelposition = VChartUtilBam.createItemLabelPosition(itemLabelAnchor, textAnchor);
		// The renderer uses categoryNumber as a series index.
		itemRenderer.setSeriesPositiveItemLabelPosition(categoryNumber, itemlabelposition);
	}
	
	/**
	 * Positions the category's negative item label relative to actual display
	 * @param categoryNumber - Category Number starting from 0
	 * @param itemLabelAnchor - string - item label position anchor
	 * @param textAnchor - string - text label position anchor 
	 */
	public void setCategoryNegativeItemLabelPosition(int categoryNumber, String itemLabelAnchor, String textAnchor){
		CategoryPlot p = getChart().getCategoryPlot();
		CategoryItemRenderer itemRenderer = p.getRenderer();
		// Unlike the positive variant, this one also replaces the base label generator with a
		// standard one.
		itemRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		ItemLabelPosition itemlabelposition = VChartUtilBam.createItemLabelPosition(itemLabelAnchor, textAnchor);
		itemRenderer.setSeriesNegativeItemLabelPosition(categoryNumber, itemlabelposition);
	}
	
	/**
	 * Sets paint for a series
	 * @param seriesNumber - Series Number starting from 0
	 * @param color - color for series
	 */
	public void setSeriesColor(int seriesNumber, Color color){
		CategoryPlot p = getChart().getCategoryPlot();
		CategoryItemRenderer itemRenderer = p.getRenderer();
		itemRenderer.setSeriesPaint(seriesNumber, color);
	}
	
	/**
	 * Sets paint for column's series
	 * @param seriesNumber - Column's Series Number starting from 0
	 * @param colors - the colors of the linear paint
	 */
	public void setSeriesPaint(int seriesNumber, Color[] colors){
		CategoryPlot p = getChart().getCategoryPlot();
		CategoryItemRenderer itemRenderer = p.getRenderer();
		itemRenderer.setSeriesPaint(seriesNumber, VChartColorBam.makeLinearPaint(colors));
	}
	
	/**
	 * Sets the positions of the category text labels
	 * @param angle - the label angle
	 */
	public void setCategoryLabelPositions(String angle){
		CategoryPlot p = getChart().getCategoryPlot();
		CategoryAxis axis = p.getDomainAxis();
		axis.setCategoryLabelPositions(VChartUtilBam.createCategoryLabelPositions(angle));
	}
}
