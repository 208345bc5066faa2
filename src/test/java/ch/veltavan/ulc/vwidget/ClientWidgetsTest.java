package ch.veltavan.ulc.vwidget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.veltavan.ulc.vwidget.chart.client.data.IVPieChartData;
import ch.veltavan.ulc.vwidget.chart.client.entities.plot.VPagingCategoryPlot;
import ch.veltavan.ulc.vwidget.chart.client.panel.VPieChartPanel;
import ch.veltavan.ulc.vwidget.chart.client.utils.StringUtils;
import ch.veltavan.ulc.vwidget.client.VMultiSplitPane;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.MultiSplitLayout.ColSplit;
import org.jdesktop.swingx.MultiSplitLayout.Divider;
import org.jdesktop.swingx.MultiSplitLayout.Leaf;
import org.jdesktop.swingx.MultiSplitLayout.RowSplit;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.PieDataset;
import org.junit.jupiter.api.Test;

/**
 * Charts and the portlet pane of the rich-dialog client's widgets.
 */
class ClientWidgetsTest
{
  @Test
  void drawsAPagingBarChartIntoAnImage()
  {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    dataset.addValue(3, "sales", "May");
    JFreeChart chart = new JFreeChart(new VPagingCategoryPlot(dataset, new CategoryAxis(), new NumberAxis(), new BarRenderer()));
    Graphics2D g2 = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
    // an export draws without rendering info
    chart.draw(g2, new Rectangle2D.Double(0, 0, 200, 100));
    g2.dispose();
  }

  @Test
  void appliesAPieSliceWithoutValue()
  {
    VPieChartPanel panel = new VPieChartPanel(new IVPieChartData()
    {
      @Override
      public List<TextTitle> getSubTitles()
      {
        return new ArrayList<TextTitle>();
      }

      @Override
      public Boolean is3DChart()
      {
        return Boolean.FALSE;
      }

      @Override
      public void setIs3DChartProp(Boolean is3DChart)
      {
      }
    }, new JFreeChart(new PiePlot()));
    panel.addPieSlice(Map.of("SLICE_LABEL", "open"));
    PieDataset shown = ((PiePlot) panel.getChart().getPlot()).getDataset();
    assertEquals(1, shown.getItemCount());
    assertNull(shown.getValue("open"));
  }

  @Test
  void padsANullTextWithBlanks()
  {
    FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
            .getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    assertEquals("", StringUtils.abbreviateAndRightPad(null, metrics, 50).trim());
  }

  @Test
  void removesTheFirstAndTheLastColumnOfThePortletPane()
  {
    VMultiSplitPane pane = new VMultiSplitPane(null);
    RowSplit root = new RowSplit();
    root.setChildren(column("a"), new Divider(), column("b"), new Divider(), column("c"));
    pane.getMultiSplitLayout().setModel(root);
    pane.setWeights(0.5, 0.25, 0.25);

    pane.removeColumn(0);
    assertEquals(2, pane.getColumnCount());
    assertEquals(0.5, pane.getColumnWeight(0), 1e-9);
    assertEquals(0.5, pane.getColumnWeight(1), 1e-9);

    pane.removeLastColumn();
    assertEquals(1, pane.getColumnCount());
    assertEquals(1.0, pane.getColumnWeight(0), 1e-9);
  }

  private static ColSplit column(String name)
  {
    ColSplit column = new ColSplit();
    column.setChildren(new Leaf(name), new Divider(), new Leaf(name + "-bottom"));
    return column;
  }
}
