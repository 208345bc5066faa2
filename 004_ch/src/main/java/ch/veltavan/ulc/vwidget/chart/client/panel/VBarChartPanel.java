/*
 * Displays a category bar chart built from data series stored as maps in the data model, and can
 * split those series into pages. Public setters either write to the model and call changeChart, or
 * change the JFreeChart plot, axes and renderer directly. changeChart asks checkUsePaging whether
 * paging applies. If it does, getDataSeriesForPage cuts each series' VALUES and the category list
 * down to the current page and records page, start and end in the model. applyDataSeriesToChart
 * then builds a DefaultCategoryDataset and reapplies the series paints, and the paging status is
 * written into a subtitle. An inner mouse listener shows paging buttons over the data area and
 * changes page on clicks, while an empty dataset is painted with a grey veil and a no-data
 * message.
 */
package ch.veltavan.ulc.vwidget.chart.client.panel;

import ch.veltavan.ulc.vwidget.chart.client.data.IVBarChartData;
import ch.veltavan.ulc.vwidget.chart.client.entities.VChartPagingEntity;
import ch.veltavan.ulc.vwidget.chart.client.entities.plot.VPagingCategoryPlot;
import ch.veltavan.ulc.vwidget.chart.client.panel.wrapper.BarChartPositionWrapper;
import ch.veltavan.ulc.vwidget.chart.client.panel.wrapper.CategoryLabelPositionsWrapper;
import ch.veltavan.ulc.vwidget.chart.client.utils.VChartUtils;

import com.solvozo.base.client.GradientPaint;
import com.solvozo.base.client.chart.ChartMouseListenerAdapter;
import com.solvozo.base.shared.GradientPaintScale;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetUtilities;

/**
 *
 * This class extends the VChartPanel to provide a chartPanel,
 * which displays indicate the visual barChart with multi data series.
 *
 */
public class VBarChartPanel extends VChartPanel
{
    /**
     * Five gradient stops at equal quarter steps. LinearGradientPaint rejects a colors array whose
     * length differs from this array, so makeLinearPaint needs exactly five colors.
     */
    private static final float[] FRACTIONS = new float[]{0, 0.25f, 0.5f, 0.75f, 1};
    /**
     * Together with SAMPLE_END_POINT this gives the gradient a vertical direction, from the origin
     * to (0, 1).
     */
    private static final Point2D.Float SAMPLE_START_POINT = new Point2D.Float();
    private static final Point2D.Float SAMPLE_END_POINT = new Point2D.Float(0, 1);
    /**
     * Requests paging by default; checkUsePaging also requires the item counts to be large enough
     * before any page is cut.
     */
    private boolean fUsePaging = true;
    /**
     * Holds the name of a BarChartPositionWrapper constant set by setOrientation;
     * setItemLabelOutside passes it to valueOf, so setOrientation must have run before it.
     */
    private String fOrientation;
    /**
     * Kept so that setOrientation can choose the inside or outside label positions that match the
     * new orientation.
     */
    private boolean fIsItemLabelOutside;
    /**
     * Created in initialize; setPagingStatus fills its text and disablePagingTitle empties it.
     */
    private TextTitle fPagingStatusTitle;
    
    /**
     * Constructor
     * @param dataModel
     * @param chart
     */
    public VBarChartPanel(IVBarChartData dataModel, JFreeChart chart)
    {
        super(dataModel, chart);
        // Sets the range axis to 0..1 when the first series holds only zeros, and to auto range
        // otherwise.
        fixDatasetWithZeroValuesDisplay();
    }
    
    public IVBarChartData getDataModel()
    {
        // The cast relies on the constructor having been given an IVBarChartData.
        return (IVBarChartData)super.getDataModel();
    }
    
    protected void initialize()
    {
        // Starts with empty text so that no status shows until setPagingStatus runs.
        fPagingStatusTitle = new TextTitle("", Font.decode("PLAIN"));
        
        // add subtitle for paging status
        getChart().addSubtitle(fPagingStatusTitle);
        // This listener draws the paging buttons and changes pages; see ChartMousePagerListener.
        ChartMouseListener chartPagerListener = new ChartMousePagerListener();
        addChartMouseListener(chartPagerListener);
        super.initialize();
    }

    public void addDataSeries(int index, Map<String, Object> dataSeries)
    {
        // An empty map is ignored and the chart is not rebuilt.
        if (dataSeries.isEmpty())
        {
            return;
        }

        // A positive index replaces the series at that position, leaving the list size unchanged,
        // and needs index < size or remove throws IndexOutOfBoundsException. An index of 0 or less
        // appends at the end instead.
        if (index > 0)
        {
            getDataModel().getDataSeries().remove(index);
            getDataModel().getDataSeries().add(index, dataSeries);
        }
        else
        {
            getDataModel().getDataSeries().add(dataSeries);
        }
        changeChart();
    }

    public void applyDataset(Dataset dataset)
    {
        // The cast throws ClassCastException unless the dataset is a CategoryDataset.
        getChart().getCategoryPlot().setDataset((CategoryDataset) dataset);
        // Runs again because the new dataset may turn all-zero status on or off.
        fixDatasetWithZeroValuesDisplay();
    }

    public void disablePagingTitle()
    {
        // Only the text is cleared; the subtitle stays attached to the chart.
        fPagingStatusTitle.setText("");
    }
    
    public boolean isPagingEnabled()
    {
        return fUsePaging;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g)
    {
        // True for a null dataset, for one with no rows or columns, or for one that holds only
        // null values.
        if (DatasetUtilities.isEmptyOrNull(getChart().getCategoryPlot().getDataset()))
        {
            // The gradient goes onto g first, so the chart image and the grey veil drawn by
            // paintEmptyBarChart lie over it.
            if(!isOpaque())
            {
                // paint background gradient for a non-opaque panel
                paintGradientPanel(g);
            }
            paintEmptyBarChart(g);
        }
        else
        {
            super.paintComponent(g);
        }
    }

    public void removeAllDataSeries()
    {
        // With no series left, checkUsePaging returns false and changeChart applies an empty
        // dataset, so the next paint takes the empty-chart path.
        getDataModel().getDataSeries().clear();
        changeChart();
    }

    public void removeDataSeries(int index)
    {
        // Indices at or beyond the size are ignored; a negative index reaches remove and throws.
        if (index < getDataModel().getDataSeries().size())
        {
            getDataModel().getDataSeries().remove(index);
            changeChart();
        }
    }

    public void setCategories(List<String> categories)
    {
        getDataModel().setCategoriesProp(categories);
        // The categories are always stored, but the chart is rebuilt only when series exist to
        // pair with them.
        if (getDataModel().getDataSeries().size() > 0)
        {
            changeChart();
        }
    }

    public void setCategoryLabelPosition(String orientation)
    {
        String customOrientation = orientation;
        // The uppercased text must match a CategoryLabelPositionsWrapper constant name, or valueOf
        // throws IllegalArgumentException; null fails here with NullPointerException.
        customOrientation = customOrientation.toUpperCase();
        CategoryPlot p = getChart().getCategoryPlot();
        CategoryAxis axis = p.getDomainAxis();
        
        axis.setCategoryLabelPositions(
                CategoryLabelPositionsWrapper.valueOf(customOrientation).getCategoryLabelPosition());
    }
    
    /**
     * Map:
     *  STRING   TITLE
     *  INTEGER  VALUES_COUNT
     *  OBJECT   PAINT
     *  DATA     VALUES
     *
     * @param multiDataSeries
     */
    public void setDataSeries(List<Map<String, Object>> multiDataSeries)
    {
        getDataModel().setDataSeriesProp(multiDataSeries);
        // Rebuilds using the stored current page, which changeChart steps back if that page now
        // holds no values.
        changeChart();
    }

    public void setDataSeriesPaint(List<Object> componentPaints)
    {
        CategoryPlot p = getChart().getCategoryPlot();
        CategoryItemRenderer itemRenderer = p.getRenderer();
        // A paint's position in the list is the series index it is applied to. Entries that are
        // neither GradientPaint nor Color, including null, leave that series' paint as it was.
        for (int i = 0; i < componentPaints.size(); i++)
        {
            Object tmpPaint = componentPaints.get(i);
            if(tmpPaint instanceof GradientPaint)
            {
                GradientPaint tmpGradientPaint = (GradientPaint)tmpPaint;
                java.awt.GradientPaint gradientPaint = null;
                // Pixel coordinates are copied as they are into an AWT GradientPaint; both colors
                // must be AWT Color instances for the casts to succeed.
                if (GradientPaintScale.PIXEL.equals(tmpGradientPaint.getCoordinateScale()))
                {
                    gradientPaint = new java.awt.GradientPaint(
                            (float) tmpGradientPaint.getX1(), (float) tmpGradientPaint.getY1(),
                            (Color) tmpGradientPaint.getColor1(), (float) tmpGradientPaint.getX2(),
                            (float) tmpGradientPaint.getY2(),
                            (Color) tmpGradientPaint.getColor2(), tmpGradientPaint.isCyclic());
                }
                else if (GradientPaintScale.PERCENTAGE.equals(tmpGradientPaint.getCoordinateScale()))
                {
                    // fixed dummy range, the chart plot coordinates are not available here
                    gradientPaint = new java.awt.GradientPaint(
                                        0f,   0f, (Color) tmpGradientPaint.getColor1(),
                                        0f, 300f, (Color) tmpGradientPaint.getColor2(),
                                        tmpGradientPaint.isCyclic());
                }

                // Stays null when the scale is neither PIXEL nor PERCENTAGE, and then the series
                // keeps its earlier paint.
                if(gradientPaint != null)
                {
                    itemRenderer.setSeriesPaint(i, gradientPaint);
                }
            }
            else if (tmpPaint instanceof Color)
            {
                Color awtColor = (Color)tmpPaint;
                itemRenderer.setSeriesPaint(i, awtColor);
            }
        }
    }

    public void setDomainAxisTitle(String title)
    {
        CategoryAxis domainAxis = getChart().getCategoryPlot().getDomainAxis();
        domainAxis.setLabel(title);
    }
    

    public void setItemLabelFont(Font font)
    {
        // Sets the base font, which applies to every series that has no font of its own.
        getChart().getCategoryPlot().getRenderer().setBaseItemLabelFont(font);
    }
    

    public void setItemLabelForeground(Color color)
    {
        getChart().getCategoryPlot().getRenderer().setBaseItemLabelPaint(color);
    }

    public void setItemLabelOutside(boolean isOutside)
    {
        this.fIsItemLabelOutside = isOutside;

        // Label positions depend on orientation, so the wrapper for the stored orientation
        // supplies them.
        BarChartPositionWrapper wrapper = BarChartPositionWrapper.valueOf(this.fOrientation);
            
        CategoryPlot plot = (CategoryPlot) getChart().getPlot();
        CategoryItemRenderer renderer = plot.getRenderer();
        
        if(isOutside)
        {
            renderer.setBasePositiveItemLabelPosition(wrapper.getPositiveItemLabelOutsidePosition());
            renderer.setBaseNegativeItemLabelPosition(wrapper.getNegativeItemLabelOutsidePosition());
        }
        else
        {
            renderer.setBasePositiveItemLabelPosition(wrapper.getPositiveItemLabelInsidePosition());
            renderer.setBaseNegativeItemLabelPosition(wrapper.getNegativeItemLabelInsidePosition());
        }
        
        // Marks the component for layout again after the label positions change.
        revalidate();
    }

    public void setItemLabelVisible(boolean visible)
    {
        CategoryItemRenderer itemRenderer = getChart().getCategoryPlot().getRenderer();
        itemRenderer.setBaseItemLabelsVisible(visible);
    }
    

    public void setIsGradient(boolean isGradient)
    {
        // Only false changes anything: it swaps in a flat StandardBarPainter. True leaves the
        // current painter in place, and the cast needs a BarRenderer.
        if (!isGradient)
        {
            CategoryPlot plot = getChart().getCategoryPlot();
            ((BarRenderer) plot.getRenderer()).setBarPainter(new StandardBarPainter());
        }
    }

    public void setNumberItemPerPage(int numberPerPage)
    {
        // Changes the page size; changeChart recomputes the page count and slices from the stored
        // current page.
        getDataModel().setNumberItemPerPageProp(numberPerPage);
        changeChart();
    }
   
    public void setOrientation(String orientation)
    {
        this.fOrientation = orientation;
        // Throws IllegalArgumentException if the name matches no wrapper constant. The string is
        // kept before this call, so a bad name is still stored.
        BarChartPositionWrapper wrapper = BarChartPositionWrapper.valueOf(orientation);
        CategoryPlot plot = (CategoryPlot) getChart().getPlot();
        plot.setOrientation(wrapper.getPlotOrientation());
        // Both axes take the same location from the wrapper.
        plot.setDomainAxisLocation(wrapper.getAxisLocation());
        plot.setRangeAxisLocation(wrapper.getAxisLocation());
        ValueAxis rangeAxis = plot.getRangeAxis();
        // Whether the value axis is inverted comes from the wrapper's chosen orientation.
        rangeAxis.setInverted(wrapper.isInverted());
        
        CategoryItemRenderer renderer = plot.getRenderer();
        
        if(fIsItemLabelOutside)
        {
            renderer.setBasePositiveItemLabelPosition(wrapper.getPositiveItemLabelOutsidePosition());
            renderer.setBaseNegativeItemLabelPosition(wrapper.getNegativeItemLabelOutsidePosition());
        }
        else
        {
            renderer.setBasePositiveItemLabelPosition(wrapper.getPositiveItemLabelInsidePosition());
            renderer.setBaseNegativeItemLabelPosition(wrapper.getNegativeItemLabelInsidePosition());
        }
        
        revalidate();
    }

    public void setPagingScaleEnabled(boolean enabled)
    {
        // When the paging scale is off, changeChart fixes the range upper bound from all series,
        // not only the current page.
        getDataModel().setPagingScaleEnabledProp(enabled);
        changeChart();
    }
    
    public void setPagingStatus(int currentPageNumber, int numberOfPages, int from, int to, int numberOfItems)
    {
        // For example, arguments (2, 5, 11, 20, 47) give "Page 2 of 5 | Bar 11 - 20 of 47".
        StringBuilder status = new StringBuilder("Page ").append(currentPageNumber)
            .append(" of ").append(numberOfPages).append(" | ")
            .append("Bar ")
            .append(from).append(" - ").append(to)
            .append(" of ").append(numberOfItems); 
        
        // The prefix depends on the title's horizontal alignment and goes before the status text.
        fPagingStatusTitle.setText(
                VChartUtils.getTitlePrefix(fPagingStatusTitle.getHorizontalAlignment(),true)
                + status.toString()
        );
    }
    
    public TextTitle getPagingTitle()
    {
        return fPagingStatusTitle;
    }
    
    public void setPagingTitleFont(Font font)
    {
        fPagingStatusTitle.setFont(font);
    }

    public void setPagingTitleForeground(Color color)
    {
        fPagingStatusTitle.setPaint(color);
    }

    public void setRangeAxisBoundaries(double lowerBound, double upperBound)
    {
        NumberAxis rangeAxis = (NumberAxis) getChart().getCategoryPlot().getRangeAxis();
        // Setting explicit bounds turns off the axis auto range, while tick units are still chosen
        // automatically.
        rangeAxis.setLowerBound(lowerBound);
        rangeAxis.setUpperBound(upperBound);
        rangeAxis.setAutoTickUnitSelection(true);
    }

    public void setRangeAxisIntervalAsInteger(boolean integerDisplay)
    {
        // Standard decimal units are the default; integer units replace them only when
        // integerDisplay is true.
        TickUnitSource tickUnitSource = NumberAxis.createStandardTickUnits();
        if (integerDisplay)
        {
            tickUnitSource = NumberAxis.createIntegerTickUnits();
        }
        NumberAxis rangeAxis = (NumberAxis) getChart().getCategoryPlot().getRangeAxis();
        rangeAxis.setStandardTickUnits(tickUnitSource);
    }

    public void setRangeAxisTitle(String title)
    {
        NumberAxis rangeAxis = (NumberAxis) getChart().getCategoryPlot().getRangeAxis();
        rangeAxis.setLabel(title);
    }

    public void setSeriesColor(int seriesNumber, Color color)
    {
        CategoryPlot p = getChart().getCategoryPlot();
        CategoryItemRenderer itemRenderer = p.getRenderer();
        
        itemRenderer.setSeriesPaint(seriesNumber, color);
    }

    public void setSeriesPaint(int seriesNumber, Color[] colors)
    {
        CategoryPlot p = getChart().getCategoryPlot();
        CategoryItemRenderer itemRenderer = p.getRenderer();
        
        // colors must have five entries to match FRACTIONS, otherwise LinearGradientPaint throws
        // IllegalArgumentException.
        itemRenderer.setSeriesPaint(seriesNumber, makeLinearPaint(colors));
    }

	/*
	 * (non-Javadoc)
	 * @see ch.veltavan.ulc.vwidget.chart.client.panel.VChartPanel#setShadowVisible(boolean)
	 */
	public void setShadowVisible(boolean visible)
	{
        // The cast requires the plot's renderer to be a BarRenderer.
        BarRenderer barRenderer =  (BarRenderer) getChart().getCategoryPlot().getRenderer();
        barRenderer.setShadowVisible(visible);
	}
    
    public void setTooltipFormat(String tooltipFormat)
    {
        CategoryPlot p =getChart().getCategoryPlot();
        CategoryItemRenderer itemRenderer = p.getRenderer();
        // The format follows StandardCategoryToolTipGenerator, where {0} is the series, {1} the
        // category and {2} the value. Values are formatted with the default-locale NumberFormat.
        itemRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator(tooltipFormat, NumberFormat.getInstance()));
    }
    
    public void setUsePaging(boolean usePaging)
    {
        fUsePaging = usePaging;
        // Rebuilds so the data is either sliced into pages or shown whole under the new setting.
        changeChart();
    }
    
    public void setWallColor(Color color)
    {
        Color customColor = color;
        if (customColor == null)
        {
            // A null color falls back to white.
            customColor = new Color(255, 255, 255);
        }

        //only apply to 3DBarChart
        if (getChart().getCategoryPlot().getRenderer() instanceof BarRenderer3D)
        {
            ((BarRenderer3D) (getChart().getCategoryPlot().getRenderer())).setWallPaint(customColor);
        }
    }

    public void updateDataSeries(int index, Map<String, Object> dataSeries)
    {
        // Indices past the end are ignored; otherwise the series is replaced in place.
        if (index < getDataModel().getDataSeries().size())
        {
            getDataModel().getDataSeries().remove(index);
            getDataModel().getDataSeries().add(index, dataSeries);
            changeChart();
        }
    }

    public void updateValue(int seriesIndex, int valueIndex, Number value)
    {
        if (seriesIndex < getDataModel().getDataSeries().size())
        {
            // The VALUES list is changed in place and VALUES_COUNT is left as it was. valueIndex
            // must be inside the list or remove throws.
            List<Number> values = (List<Number>) getDataModel().getDataSeries().get(seriesIndex).get("VALUES");
            values.remove(valueIndex);
            values.add(valueIndex, value);
            getDataModel().getDataSeries().get(seriesIndex).put("VALUES", values);
            changeChart();
        }
    }

    private void applyDataSeriesToChart(List<Map<String, Object>> multiDataSeriesMap, List<String> categories)
    {
        // Paints are gathered in list order, so paint i belongs to the series at row i of the new
        // dataset. Series with the same TITLE share one dataset row.
        List<Object> componentPaints = new ArrayList<Object>();

        for (Map<String, Object> dataSeries : multiDataSeriesMap)
        {
            componentPaints.add(dataSeries.get("PAINT"));
        }
        // The dataset is replaced before the paints are set, so setDataSeriesPaint works on the
        // renderer for the new rows.
        super.setDataset(createDatasetFromDataSeries(multiDataSeriesMap, categories));
        setDataSeriesPaint(componentPaints);
    }
    
    private void changeChart()
    {
        if (checkUsePaging())
        {
            // This call also stores the page count, the start and end positions and the page
            // categories in the model.
            List<Map<String, Object>> tmpMultiDS = getDataSeriesForPage(getDataModel().getCurrentPage());
            int maxValuesCount = getMaxNumbersOfSeries(tmpMultiDS);
            // A page with no values, such as page 4 with 25 items and 10 per page (start 30, end
            // 25), steps back one page and rebuilds. When that recursive call returns, this call
            // goes on with the corrected page.
            if (maxValuesCount == 0)
            {
                int currentPage = getDataModel().getCurrentPage();
                currentPage--;
                getDataModel().setCurrentPageProp(currentPage);
                changeChart();
            }
            // Slices again because the current page may have changed in the step above.
            applyDataSeriesToChart(getDataSeriesForPage(getDataModel().getCurrentPage()), getDataModel().getCategoriesPerCurrentPage());
            IVBarChartData data = getDataModel();
            // The start position is stored zero-based, so one is added for display.
            int startPos = data.getStartPos() + 1;
            // The longest series sets the total item count.
            int totalItems = getMaxNumbersOfSeries(data.getDataSeries());
            int endPos = 0;
            
            //if totalItems <= numberPerPage, endPos = totalItems
            if (totalItems <= data.getNumberItemPerPage())
            {
                endPos = totalItems;
            }
            else
            {
                endPos = data.getEndPos();
            }
            setPagingStatus(data.getCurrentPage(), data.getTotalPageNumber(), startPos, endPos, totalItems);
            // With the paging scale off, the upper bound is 1.18 times the largest value over all
            // series, so bars are scaled the same way on every page. For example, a maximum of 50
            // gives about 59.
            if (!data.getPagingScaleEnabled())
            {
                double maxValue = getMaxValuesOfAllDataSeries(data.getDataSeries());
                double upperBound = 1.18f * maxValue;
                NumberAxis numberAxis = (NumberAxis) getChart().getCategoryPlot().getRangeAxis();
                numberAxis.setUpperBound(upperBound);
            }
        }
        else
        {
            //set properties of data Chart as default value
            getDataModel().setCurrentPageProp(1);
            getDataModel().setTotalPageNumberProp(1);
            getDataModel().setStartPosProp(0);
            getDataModel().setEndPosProp(0);
            // Without paging, every series is applied with the full category list.
            applyDataSeriesToChart(getDataModel().getDataSeries(), getDataModel().getCategories());
        }
    }
    
    private boolean checkUsePaging()
    {
        if (isPagingEnabled())
        {
            IVBarChartData data = getDataModel();
            int totalItems = getMaxNumbersOfSeries(data.getDataSeries());
            int numberPerPage = data.getNumberItemPerPage();
            // For example, 25 items at 10 per page gives true, while 10 items at 10 per page gives
            // false because everything fits on one page.
            if ((totalItems > 0) && (numberPerPage > 0) && (numberPerPage < totalItems))
            {
                return true;
            }
        }
        // Reached whenever paging does not apply, so no stale page status stays visible.
        disablePagingTitle();
        return false;
    }
    
    
    /**
     * Create a dataSet from multiDataSeries
     * @param multiDataSeriesMap
     * @param categories
     * @return DefaultCategoryDataset
     */
    private DefaultCategoryDataset createDatasetFromDataSeries(List<Map<String, Object>> multiDataSeriesMap, List<String> categories)
    {
        DefaultCategoryDataset tmpDataset = new DefaultCategoryDataset();

        for (Map<String, Object> dataSeries : multiDataSeriesMap)
        {
            // Both counts are taken inside the loop; after the first series has padded the
            // categories, later series add no more.
            int categoryCount =  categories.size();
            int maxSeriesCount = getMaxNumbersOfSeries(multiDataSeriesMap);
            int valuesCount = ((Integer)dataSeries.get("VALUES_COUNT")).intValue();
            // if maxSeriesCount is larger than the number of categories
            // add blank categories to categories.
            if (maxSeriesCount > categoryCount)
            {
                for(int j = 0; j < maxSeriesCount - categoryCount; j++)
                {
                    String blank = "";
                    for(int m = 0; m < j; m++)
                    {
                        blank += " ";
                    }
                    categories.add(blank);
                }
            }

            // A series shorter than the longest is padded in place with nulls. The check uses
            // VALUES_COUNT, but padding starts from the real list size.
            if (valuesCount < maxSeriesCount)
            {
                List<Number> values = (List<Number>) dataSeries.get("VALUES");
                for (int k = values.size(); k < maxSeriesCount; k++)
                {
                    values.add(null);
                }
                dataSeries.put("VALUES",values);
            }
            List<Number> values = (List<Number>) dataSeries.get("VALUES");
            // Every category column receives a cell for every series, null where there is no
            // value, so all series share the same columns.
            for (int l = 0; l < maxSeriesCount; l++)
            {
                if (values.get(l) != null)
                {
                    tmpDataset.setValue(values.get(l),dataSeries.get("TITLE").toString(),categories.get(l));
                }
                else
                {
                    tmpDataset.setValue(null,dataSeries.get("TITLE").toString(),categories.get(l));
                }
            }
        }
        return tmpDataset;
    }

    private void fixDatasetWithZeroValuesDisplay()
    {
        NumberAxis rangeAxis = (NumberAxis) getChart().getCategoryPlot().getRangeAxis();
        if (hasDatasetWithZeroValues())
        {
            // A fixed 0..1 range gives the axis a usable scale when the first series is all zeros
            // or the dataset has no columns.
            rangeAxis.setRange(0, 1);
        }
        else
        {
            rangeAxis.setAutoRange(true);
        }
    }

    /**
     * get dataSeries with values of series from start to end
     * @param pageNumber
     * @return MultiDataSeries
     */
    private List<Map<String, Object>> getDataSeriesForPage(int pageNumber)
    {
        IVBarChartData dataModel = getDataModel();
        int totalItems = getMaxNumbersOfSeries(dataModel.getDataSeries());
        // Page count rounds up; for example, 25 items at 10 per page gives 3.
        dataModel.setTotalPageNumberProp((int) Math.ceil(totalItems / (double) dataModel.getNumberItemPerPage()));
        int startPos = 0;
        int endPos = 0;
        // pageNumber is one-based and startPos is zero-based; page 3 at 10 per page starts at 20.
        startPos = (pageNumber - 1) * dataModel.getNumberItemPerPage();
        int retainItem = totalItems - startPos;
        // The last page may be short; on page 3 of 25 items, 5 items remain, so endPos is 25.
        if (retainItem < dataModel.getNumberItemPerPage())
        {
            endPos = startPos + retainItem;
        }
        else
        {
            endPos = startPos + dataModel.getNumberItemPerPage();
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> dataSeries : dataModel.getDataSeries())
        {
            List<Number> values = (List<Number>) dataSeries.get("VALUES");
            List<Number> tmpValues =  new ArrayList<Number>();
            for (int i = startPos; i < endPos; i++)
            {
                // Series shorter than endPos contribute only the values they have.
                if (values.size() > i)
                {
                    tmpValues.add(values.get(i));
                }
            }
            // New maps and lists are built, so the nulls createDatasetFromDataSeries pads in touch
            // only these copies and not the model's series.
            Map<String, Object> tmpDataSeries = new HashMap<String, Object>();
            tmpDataSeries.put("VALUES_COUNT", Integer.valueOf(tmpValues.size()));
            tmpDataSeries.put("PAINT", dataSeries.get("PAINT"));
            tmpDataSeries.put("TITLE", dataSeries.get("TITLE"));
            tmpDataSeries.put("VALUES", tmpValues);
            result.add(tmpDataSeries);
        }

        List<String> tmpCategories = new ArrayList<String>();
        // Takes categories from startPos up to endPos or the end of the list, whichever comes
        // first.
        for (int i = startPos; i < dataModel.getCategories().size(); i++)
        {
            if (i < endPos)
            {
                tmpCategories.add(dataModel.getCategories().get(i));
            }
        }
        // The model keeps the page state; changeChart reads it for the status line and the mouse
        // listener reads it for the buttons.
        dataModel.setCategoriesPerCurrentPageProp(tmpCategories);
        dataModel.setCurrentPageProp(pageNumber);
        dataModel.setStartPosProp(startPos);
        dataModel.setEndPosProp(endPos);
        return result;
    }


    private int getMaxNumbersOfSeries(List<Map<String, Object>> multiDataSeriesMap)
    {
        int max = 0;
        if (!multiDataSeriesMap.isEmpty())
        {
            for (Map<String, Object> dataSeries : multiDataSeriesMap)
            {
                // Every series must carry an Integer VALUES_COUNT, or the unboxing throws
                // NullPointerException. An empty list gives 0.
                Integer tmpValues = (Integer)dataSeries.get("VALUES_COUNT");
                if (max < tmpValues.intValue())
                {
                    max = tmpValues.intValue();
                }
            }
        }
        return max;
    }
    
    private double getMaxValuesOfAllDataSeries(List<Map<String, Object>> multiDataSeriesMap)
    {
        // Starts at 0 and skips nulls, so series with only negative or null values give 0.
        double max = 0;
        if (!multiDataSeriesMap.isEmpty())
        {
            for (Map<String, Object> dataSeries : multiDataSeriesMap)
            {
                List<Number> tmpValues = (List<Number>)dataSeries.get("VALUES");
                for (Number number : tmpValues)
                {
                    if (number != null)
                    {
                        if (max < number.doubleValue())
                        {
                            max = number.doubleValue();
                        }
                    }
                }
            }
        }
        return max;
    }

    private boolean hasDatasetWithZeroValues()
    {
        CategoryDataset dataset = getChart().getCategoryPlot().getDataset();
        if (dataset != null)
        {
            // Columns are categories, and each column is checked in row 0.
            int colCount = dataset.getColumnCount();
            for (int i = 0; i < colCount; i++)
            {
                // Only the first series is checked. Any null or nonzero value makes this false. A
                // null dataset or one with no columns gives true. Any numeric zero, such as 0 or
                // 0.0, counts as zero.
                if (dataset.getValue(0, i) == null)
                {
                    return false;
                }
                if (dataset.getValue(0, i).doubleValue() != 0)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /*
     * Creates a vertical LinearGradientPaint from the given colors
     */
    private LinearGradientPaint makeLinearPaint(Color... colors)
    {
        return new LinearGradientPaint(SAMPLE_START_POINT, SAMPLE_END_POINT, FRACTIONS, colors);
    }

    private void paintEmptyBarChart(Graphics g)
    {
        
        // The chart is first drawn off screen at the full panel size, then copied onto the screen
        // graphics.
        BufferedImage image = (BufferedImage)createImage(getWidth(), getHeight());
        Graphics2D g2 = image.createGraphics();
        // The caller's clip is copied so that only the region being repainted is drawn.
        g2.setClip(g.getClip());
        
        // Paint the chart
        super.paintComponent(g2);
        g2.dispose();
        
        // A copy of g is used so that the composite, color and font changes below do not reach the
        // caller's graphics.
        g2 = (Graphics2D) g.create();
        g2.drawImage(image, 0, 0, null);
        
        // Paint a semi-transparent square above the chart
        g2.setComposite(AlphaComposite.SrcOver.derive(0.8f));
        g2.setColor(new Color(220, 220, 220));
        g2.fillRect(0, 0, getWidth(), getHeight());
        
        g2.setComposite(AlphaComposite.SrcOver.derive(0.8f));
        
        Font msgFont = getNoDataMessageFont();
        // The message is centred horizontally by subtracting half its measured width; its baseline
        // sits at half the panel height.
        int msgWidth = (int)msgFont.getStringBounds(getNoDataMessage(), g2.getFontRenderContext()).getWidth();
        g2.setFont(msgFont);
        g2.setColor(getNoDataMessageForeground());
        g2.drawString(getNoDataMessage(), (getWidth() / 2) - (msgWidth / 2), getHeight() / 2);
        g2.dispose();
    }

    /**
     * This is used to manage paging in VBarChartPanel
     * 
     */
    public class ChartMousePagerListener extends ChartMouseListenerAdapter
    {
        /*
         * (non-Javadoc)
         * @see org.jfree.chart.ChartMouseListener#chartMouseMoved(org.jfree.chart.ChartMouseEvent)
         */
        public void chartMouseMoved(ChartMouseEvent event)
        {
            // The cast requires the chart's plot to be a VPagingCategoryPlot.
            VPagingCategoryPlot plot = (VPagingCategoryPlot) getChart().getPlot();
            
            
            // The mouse point is translated into Java2D coordinates before it is tested against
            // the data area from the last render. Back is enabled above page 1 and forward below
            // the last page; after changeChart runs without paging, both are 1, so neither button
            // is enabled.
            if(getChartRenderingInfo().getPlotInfo().getDataArea().contains(translateScreenToJava2D(event.getTrigger().getPoint())) && fUsePaging )
            {
                IVBarChartData dataModel = getDataModel();
                int currentPage = dataModel.getCurrentPage();
                int totalPage = dataModel.getTotalPageNumber();
                plot.drawPagingBtn(currentPage > 1, currentPage < totalPage);
            }
            else
            {
                plot.drawPagingBtn(false, false);
            }
            
            // Repaints so the new button state shows at once.
            VBarChartPanel.this.repaint();
        }

        /*
         * (non-Javadoc)
         * @see org.jfree.chart.ChartMouseListener#chartMouseClicked(org.jfree.chart.ChartMouseEvent)
         */
        public void chartMouseClicked(ChartMouseEvent event)
        {
            VPagingCategoryPlot plot = (VPagingCategoryPlot)getChart().getPlot();
            // Only clicks on a paging button entity change the page; other clicks just repaint.
            if(event.getEntity() instanceof VChartPagingEntity)
            {
                boolean isForwardButton = ((VChartPagingEntity)event.getEntity()).isForwardButton();
                
                IVBarChartData dataModel = getDataModel();
                int currentPage = dataModel.getCurrentPage();
                int totalPage = dataModel.getTotalPageNumber();
                
                // Check which button is pressed
                if(isForwardButton)
                {
                    currentPage++;
                }
                else
                {
                    currentPage--;
                }
                // Make sure we don't paginate past the end or before the beginning of the entries
                if(1<=currentPage && currentPage<=totalPage)
                {
                    dataModel.setCurrentPageProp(currentPage);
                    changeChart();
                }
                
                plot.drawPagingBtn(currentPage>1, currentPage<totalPage);
            }
            
            VBarChartPanel.this.repaint();
        }
    }
}
