/*
 * Extends a JFreeChart category plot so that, after the normal plot drawing, it marks two paging
 * regions at the left and right edges of the data area and registers them as ChartPagingEntityBam
 * entities, which lets mouse handling find them. The back and next icons are painted only if
 * drawPagingBtn(true) was called before the draw. The two entities are added on every draw, even
 * when the icons are hidden.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.ChartPagingEntityBam;
import ch.veltavan.ulc.client.base.ResourcesBam;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;

/**
 * Add back and next button to a category plot
 *
 */
public class XPagingSupportCategoryPlotBam extends CategoryPlot
{
  private static final long serialVersionUID = 1L;

  /**
   * Read by draw and set by drawPagingBtn; it starts false, so no icons are painted until enabled.
   */
  private boolean fDrawPagingBtn;

  public XPagingSupportCategoryPlotBam(CategoryDataset dataset,
                                    CategoryAxis domainAxis,
                                    ValueAxis rangeAxis,
                                    CategoryItemRenderer renderer)
  {
    super(dataset, domainAxis, rangeAxis, renderer);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void draw(Graphics2D g2,
                   Rectangle2D area,
                   Point2D anchor,
                   PlotState parentState,
                   PlotRenderingInfo state)
  {
    super.draw(g2, area, anchor, parentState, state);

    // The data area is filled in by super.draw, so it must be read after that call; state must be
    // non-null here and below.
    Rectangle2D dataArea = state.getDataArea();

    // create the back button area
    double width = dataArea.getWidth()/30;
    // Each button is 1/30 of the data width and 1/5 of its height, with its top at the vertical
    // middle; a 600x200 data area gives 20x40 buttons spanning from 50% to 70% of the height.
    double height = dataArea.getHeight()/5;
    Rectangle2D fBackBtnArea = new Rectangle2D.Double(dataArea.getX(), dataArea.getY() + dataArea.getHeight()/2, width, height);

    // create the next button area
    Rectangle2D fNextBtnArea = new Rectangle2D.Double(dataArea.getMaxX() - width, dataArea.getY() + dataArea.getHeight()/2, width, height);

    // draw icons at next and back areas
    if (fDrawPagingBtn)
    {
      // Positions and sizes are truncated to int for drawImage, so the icon can be up to a pixel
      // off the entity rectangle.
      g2.drawImage((BufferedImage)ResourcesBam.getResources("images.chart.next"), (int)fNextBtnArea.getX(), (int)fNextBtnArea.getY(), (int)fNextBtnArea.getWidth(), (int)fNextBtnArea.getHeight(), null);
      g2.drawImage((BufferedImage)ResourcesBam.getResources("images.chart.back"), (int)fBackBtnArea.getX(), (int)fBackBtnArea.getY(), (int)fBackBtnArea.getWidth(), (int)fBackBtnArea.getHeight(), null);
    }

    // add entities for the back and next button areas
    state.getOwner().getEntityCollection().add(new ChartPagingEntityBam(fBackBtnArea, false));
    // The back entity carries false and the next entity true; this flag is what tells the two
    // apart.
    state.getOwner().getEntityCollection().add(new ChartPagingEntityBam(fNextBtnArea, true));
  }

  /**
   * Draw paging button or not in the next draw function call
   * @param flag
   */
  public void drawPagingBtn(boolean flag)
  {
    fDrawPagingBtn = flag;
  }
}
