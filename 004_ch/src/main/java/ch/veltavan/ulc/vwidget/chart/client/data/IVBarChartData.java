/*
 * Bar-chart data model. It adds to the common chart data a category list, data series held as one
 * map per series, and paging state: items per page, page count, current page, start and end
 * positions, and the categories and series of the current page. Each value has a getter and a
 * setter whose name ends in Prop.
 */
package ch.veltavan.ulc.vwidget.chart.client.data;

import java.util.List;
import java.util.Map;

public interface IVBarChartData  extends IVChartData{

	public List<String> getCategories();

	public void setCategoriesProp(List<String> categories);

	public List<Map<String, Object>> getDataSeries();

	public void setDataSeriesProp(List<Map<String, Object>> dataSeries);

	/**
	 * Contains a Map for each series that exist in the chart with the data for the current page (position)
	 */
	public List<Map<String, Object>> getMultiDSPerCurrentPage();

	public void setMultiDSPerCurrentPageProp(List<Map<String, Object>> multiDSPerCurrentPage);

	public int getNumberItemPerPage();

	public void setNumberItemPerPageProp(int numberItemPerPage);

	public int getTotalPageNumber();

	public void setTotalPageNumberProp(int totalPageNumber);

	public int getCurrentPage();

	public void setCurrentPageProp(int currentPage);

	public List<String> getCategoriesPerCurrentPage();

	public void setCategoriesPerCurrentPageProp(List<String> categoriesPerCurrentPage);

	public int getStartPos();

	public void setStartPosProp(int startPos);

	public int getEndPos();

	public void setEndPosProp(int endPos);

	public boolean getPagingScaleEnabled();

	public void setPagingScaleEnabledProp(boolean pagingScaleEnabled);

}
