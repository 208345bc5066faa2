/*
 * Draws the category plot as usual, then overlays back and next paging icons, each 24 by 24
 * pixels, vertically centred at the left and right edges of the data area. A VChartPagingEntity is
 * registered for each icon area so that mouse handling can tell which button was hit. The flags
 * stored by drawPagingBtn decide which icons are painted on the next draw, so it must be called
 * before the repaint. Entities for both areas are added whatever the flags are.
 */
package ch.veltavan.ulc.vwidget.chart.client.entities.plot;

import ch.veltavan.ulc.vwidget.chart.client.base.Resources;
import ch.veltavan.ulc.vwidget.chart.client.entities.VChartPagingEntity;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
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
 * Customized Category plot to draw button over chart.
 */
public class VPagingCategoryPlot extends CategoryPlot
{
  private static final long serialVersionUID = 1L;
  private boolean fIsBackward;
  private boolean fIsForward;
  private static final int WIDTH_SYMBOLS = 24;
  private static final int HEIGHT_SYMBOLS = 24;

  public VPagingCategoryPlot(CategoryDataset dataset, CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryItemRenderer renderer)
  {
    super(dataset, domainAxis, rangeAxis, renderer);

  }

  @Override
  public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState, PlotRenderingInfo state)
  {
    super.draw(g2, area, anchor, parentState, state);
    // Without rendering info there is no data area or entity collection, so no buttons are drawn.
    if (state == null)
    {
      return;
    }

    Rectangle2D fBackBtnArea;
    Rectangle2D fNextBtnArea;
    Rectangle2D dataArea = state.getDataArea();

    BufferedImage backImage = (BufferedImage)Resources.getResources("images.chart.back");
    BufferedImage nextImage = (BufferedImage)Resources.getResources("images.chart.next");

    // Centres the icons vertically, for example a data area at y 10 with height 200 gives (200 -
    // 24) / 2 + 10 = 98.
    double y = ((dataArea.getHeight() - HEIGHT_SYMBOLS) / 2) + dataArea.getY();
    double backX = dataArea.getX();
    double nextX = dataArea.getMaxX() - WIDTH_SYMBOLS;

    fBackBtnArea = new Rectangle2D.Double(backX, y, WIDTH_SYMBOLS, HEIGHT_SYMBOLS);
    fNextBtnArea = new Rectangle2D.Double(nextX, y, WIDTH_SYMBOLS, HEIGHT_SYMBOLS);

    // Works on a copy so the interpolation hint does not reach the caller's graphics; the copy is
    // released at dispose.
    g2 = (Graphics2D)g2.create();
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    if (fIsForward)
    {
      g2.drawImage(nextImage, (int)fNextBtnArea.getX(), (int)fNextBtnArea.getY(), WIDTH_SYMBOLS, HEIGHT_SYMBOLS, null);
    }
    if (fIsBackward)
    {
      g2.drawImage(backImage, (int)fBackBtnArea.getX(), (int)fBackBtnArea.getY(), WIDTH_SYMBOLS, HEIGHT_SYMBOLS, null);
    }

    g2.dispose();

    // add entity for target detection
    state.getOwner().getEntityCollection().add(new VChartPagingEntity(fBackBtnArea, false));
    // The flag passed to each entity is what isForwardButton reports, false for back and true for
    // next.
    state.getOwner().getEntityCollection().add(new VChartPagingEntity(fNextBtnArea, true));
  }

  /**
   * Only stores the flags and does not repaint; the icons change at the next draw.
   */
  public void drawPagingBtn(boolean isBackward, boolean isForward)
  {
    fIsBackward = isBackward;
    fIsForward = isForward;
  }
}
