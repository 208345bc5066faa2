/*
 * A JFreeChart panel that draws a faded placeholder pie with a centred message when its pie plot
 * has no data. On such a paint it swaps a one-slice placeholder dataset into the plot, renders the
 * chart into an offscreen image, and puts the real dataset back. It then draws the image at 10%
 * opacity and the message at 80%. A plot listener recomputes isEmptyDs whenever the dataset
 * changes and turns labels and tooltips back on once data is present. Each dataset swap is wrapped
 * in setNotifyListener(false) and setNotifyListener(true).
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.panel;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot.VPiePlot3DBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot.VPiePlotBam;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartChangeEventType;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.PlotChangeListener;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class VChartPanelBam extends ChartPanel
{
	private static final long serialVersionUID = -8910542041375427154L;
	/**
	 * Offscreen buffer for the placeholder chart, kept between paints and recreated only when the
	 * panel size changes.
	 */
	private BufferedImage image = null;
	/**
	 * Static, so every panel shares one placeholder dataset; its single tiny positive value makes
	 * the plot see a non-empty dataset and draw a pie shape.
	 */
	private static final DefaultPieDataset EMPTY_PIE_DATASET = new DefaultPieDataset();
	static
	{
		EMPTY_PIE_DATASET.setValue("", 0.000001);
	}
	/**
	 * Set to true by assignEmptyDataSet and recomputed by the listener on dataset changes; while
	 * true, paint keeps drawing the placeholder.
	 */
	private boolean isEmptyDs;
	/**
	 * Captured once in the constructor, so setEnableLabelTooltip(true) can restore these
	 * generators after they were nulled for the placeholder.
	 */
	private PieSectionLabelGenerator labelGenerator;
	private PieToolTipGenerator tooltipGenerator;

	private String noDataMessage = "No Data Available";

	private Font noDataMessageFont = new Font(Font.SANS_SERIF, Font.PLAIN, 18);

	private Color noDataMessageColor = Color.red;

	public VChartPanelBam(JFreeChart chart)
	{
		super(chart);
		// Only pie plots get the saved generators and the listener; for other plots isEmptyDs
		// stays false, so paint takes the plain branch.
		if (getChart().getPlot() instanceof PiePlot)
		{
			PiePlot plot = (PiePlot) getChart().getPlot();
			labelGenerator = plot.getLabelGenerator();
			tooltipGenerator = plot.getToolTipGenerator();

			plot.addChangeListener(new PlotChangeListener()
			{

				@Override
				public void plotChanged(PlotChangeEvent event)
				{
					// Other plot changes, such as generator swaps, leave isEmptyDs unchanged.
					if (event.getType() == ChartChangeEventType.DATASET_UPDATED
							|| event.getType() == ChartChangeEventType.NEW_DATASET)
					{
						isEmptyDs = DatasetUtilities
								.isEmptyOrNull(((PiePlot) getChart().getPlot())
										.getDataset());
						if (!isEmptyDs)
						{
							setEnableLabelTooltip(true);
						}
					}
				}
			});
		}
	}

	public String getNoDataMessage()
	{
		return noDataMessage;
	}

	/**
	 * Set message for draw on empty data set pie chart
	 * 
	 * @param noDataMessage
	 */
	public void setNoDataMessage(String noDataMessage)
	{
		this.noDataMessage = noDataMessage;
	}

	public Color getNoDataMessageColor()
	{
		return noDataMessageColor;
	}

	/**
	 * Set color for draw on empty data set pie chart
	 * 
	 * @param noDataMessageColor
	 */
	public void setNoDataMessageColor(Color noDataMessageColor)
	{
		this.noDataMessageColor = noDataMessageColor;
	}

	public Font getNoDataMessageFont()
	{
		return noDataMessageFont;
	}

	/**
	 * Set font for draw on empty data set pie chart
	 * 
	 * @param noDataMessageFont
	 */
	public void setNoDataMessageFont(Font noDataMessageFont)
	{
		this.noDataMessageFont = noDataMessageFont;
	}

	@Override
	public void paint(Graphics g)
	{
		// Grouped as (pie plot with empty or null data) || isEmptyDs.
		if (getChart().getPlot() instanceof PiePlot
				&& DatasetUtilities
						.isEmptyOrNull(((PiePlot) getChart().getPlot())
								.getDataset()) || isEmptyDs)
		{
			// While the placeholder is in, the plot's dataset is not empty. isEmptyDs keeps
			// this branch active until a dataset change resets it.
			PieDataset realDataset = ((PiePlot) getChart().getPlot()).getDataset();
			// Swaps in the placeholder, sets isEmptyDs and hides labels and tooltips, so the
			// placeholder slice gets no label.
			assignEmptyDataSet();

			if (image == null || image.getWidth() != getWidth()
					|| image.getHeight() != getHeight())
			{
				image = (BufferedImage) createImage(getWidth(), getHeight());
			}
			Graphics2D g2 = image.createGraphics();
			// Copies the caller's clip so super.paint only renders the region being repainted.
			g2.setClip(g.getClip());

			super.paint(g2);

			// The placeholder's slice is no section of the real dataset, so it takes no clicks.
			getChartRenderingInfo().getEntityCollection().clear();
			// The real dataset goes back right after rendering, so the plot holds the placeholder
			// only while the image is drawn.
			setNotifyListener(false);
			((PiePlot) getChart().getPlot()).setDataset(realDataset);
			setNotifyListener(true);
			g2.dispose();
			g2 = (Graphics2D) g.create();
			g2.setComposite(AlphaComposite.SrcOver.derive(0.1f));
			g2.drawImage(image, 0, 0, null);
			g2.setComposite(AlphaComposite.SrcOver.derive(0.8f));

			// The font size is scaled to the panel width; see getNoDataFontSize.
			Font msgFont = noDataMessageFont.deriveFont(getNoDataFontSize());
			int msgWidth = (int) msgFont.getStringBounds(noDataMessage,
					g2.getFontRenderContext()).getWidth();

			g2.setFont(msgFont);
			g2.setColor(noDataMessageColor);
			// Centres the text horizontally and uses the vertical middle as the baseline. For
			// example, width 400 and text width 180 give x = 200 - 90 = 110.
			g2.drawString(noDataMessage, getWidth() / 2 - msgWidth / 2,
					getHeight() / 2);
			g2.dispose();
		}
		else
		{
			isEmptyDs = false;
			super.paint(g);
		}
	}

	private float getNoDataFontSize()
	{
		// Takes width / 20, clamped between 8 and the configured font size. Width 400 gives 20,
		// capped to 18 with the default font; width 100 gives 5, raised to 8; width 300 gives 15.
		float fontSize = getWidth() / 2 / 10.0f;
		if (fontSize < 8)
			fontSize = 8f;
		if (fontSize > noDataMessageFont.getSize())
			fontSize = noDataMessageFont.getSize();

		return fontSize;
	}

	/**
	 * Assumes the plot is a PiePlot; paint calls this only in the empty-data branch.
	 */
	private void assignEmptyDataSet() {
		setNotifyListener(false);
		PiePlot plot = (PiePlot) getChart().getPlot();
		plot.setDataset(EMPTY_PIE_DATASET);
		isEmptyDs = true;
		setEnableLabelTooltip(false);
		setNotifyListener(true);
	}

	/**
	 * Disabling nulls both generators; enabling restores the ones captured in the constructor,
	 * which may themselves be null.
	 */
	public void setEnableLabelTooltip(boolean enable)
	{
		PiePlot plot = (PiePlot) getChart().getPlot();
		if (!enable)
		{
			plot.setLabelGenerator(null);
			plot.setToolTipGenerator(null);
		}
		else
		{
			plot.setLabelGenerator(labelGenerator);
			plot.setToolTipGenerator(tooltipGenerator);
		}
	}

	/**
	 * Acts only on VPiePlotBam and VPiePlot3DBam plots; for other plot types the call does
	 * nothing.
	 */
	public void setNotifyListener(boolean isNotify)
	{
		if (getChart().getPlot() instanceof VPiePlotBam)
		{
			((VPiePlotBam) getChart().getPlot()).setNotifyListener(isNotify);
		}
		if (getChart().getPlot() instanceof VPiePlot3DBam)
		{
			((VPiePlot3DBam) getChart().getPlot()).setNotifyListener(isNotify);
		}
	}
}
