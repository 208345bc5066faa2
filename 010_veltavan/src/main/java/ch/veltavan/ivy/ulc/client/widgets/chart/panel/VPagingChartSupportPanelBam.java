/*
 * Abstract chart panel base that adds paging: a status subtitle and a mouse listener that shows
 * the plot's paging buttons only while the cursor is over the data area. initialize installs both
 * before calling super.initialize. setUsePaging(false) removes them and hides the buttons. The
 * paging code casts the plot to XPagingSupportCategoryPlotBam.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.panel;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.VChartUtilBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot.XPagingSupportCategoryPlotBam;

import com.solvozo.base.client.chart.ChartMouseListenerAdapter;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.Dataset;

public abstract class VPagingChartSupportPanelBam extends VAbstractChartPanelBam
{
	/** serial uid. */
	private static final long serialVersionUID = 1L;

	protected TextTitle fPagingStatusTitle;

	protected boolean fUsePaging = true;

	protected ChartMouseListener fChartPagerListener;

	public VPagingChartSupportPanelBam(JFreeChart chart)
	{
		super(chart);
	}

	@Override
	protected void initialize()
	{
		fPagingStatusTitle = new TextTitle("", Font.decode("PLAIN"));
		fChartPanel.getChart().addSubtitle(fPagingStatusTitle);

		fChartPagerListener = new ChartMousePagerListener();
		fChartPanel.addChartMouseListener(fChartPagerListener);

		super.initialize();
	}

	public void setPagingTitleColor(Color color)
	{
		fPagingStatusTitle.setPaint(color);
	}

	@Override
	public void applyDataset(Dataset dataset)
	{
		// nothing to do
	}

	public boolean isPagingEnabled()
	{
		return fUsePaging;
	}

	public VPagingChartSupportPanelBam setUsePaging(boolean usePaging)
	{
		// Only disabling does any work; setting true later does not re-add the subtitle or the
		// listener. Returns this so calls can be chained.
		fUsePaging = usePaging;
		if (!fUsePaging)
		{
			this.fChartPanel.getChart().removeSubtitle(fPagingStatusTitle);
			this.fChartPanel.removeChartMouseListener(fChartPagerListener);
			// hide paging button
			XPagingSupportCategoryPlotBam plot 
					= (XPagingSupportCategoryPlotBam) fChartPanel.getChart().getPlot();
			plot.drawPagingBtn(false);
		}
		return this;
	}

	public void setPagingStatus(int curPage, int totalPages, int itemFrom, int itemTo, int totalItems)
	{
		// For example, (2, 5, 11, 20, 47) gives "Page 2 of 5 | Column 11 - 20 of 47", behind the
		// prefix for the title's alignment.
		StringBuilder status = new StringBuilder("Page ").append(curPage)
				.append(" of ").append(totalPages).append(" | ")
				.append("Column ").append(itemFrom)
				.append(" - ").append(itemTo).append(" of ").append(totalItems);
		fPagingStatusTitle.setText(VChartUtilBam.getTitlePrefix(fPagingStatusTitle.getHorizontalAlignment(), true) 
				+ status.toString());
	}

	public class ChartMousePagerListener extends ChartMouseListenerAdapter
	{
		@Override
		public void chartMouseMoved(ChartMouseEvent event)
		{
			XPagingSupportCategoryPlotBam plot
					= (XPagingSupportCategoryPlotBam) fChartPanel.getChart().getPlot();
			// The data area comes from the last render and is in Java2D space, so the mouse point
			// is translated out of screen space before the hit test.
			Rectangle2D plotDrawArea =
					fChartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
			Point2D mousePoint = fChartPanel
					.translateScreenToJava2D(event.getTrigger().getPoint());

			if (plotDrawArea.contains(mousePoint))
			{
				// visible paging button
				plot.drawPagingBtn(true);
			}
			else
			{
				plot.drawPagingBtn(false);
			}
			// Repaints on every mouse move so the paging buttons appear or vanish at once.
			VPagingChartSupportPanelBam.this.repaint();
		}
	}
}
