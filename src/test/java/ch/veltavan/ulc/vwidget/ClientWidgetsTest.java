/*
 * Exercises chart panels and plots, the multi-split and tabbed panes, the portal pane, project
 * archive scanning and the PDF viewer of the rich-dialog client, each test building its widget
 * from plain library objects. Most tests assert on the widget's state after one or two calls. The
 * PDF viewer tests also watch thread names and the session's pending requests, which show effects
 * that leave no state on the widget itself.
 */
package ch.veltavan.ulc.vwidget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.VChartUtilBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot.VPiePlotBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VBarChartPanelBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VChartPanelBam;
import ch.veltavan.ulc.common.widgets.ChartConstantBam;

import ch.veltavan.ulc.vwidget.chart.client.data.IVPieChartData;
import ch.veltavan.ulc.vwidget.chart.client.entities.plot.VPagingCategoryPlot;
import ch.veltavan.ulc.vwidget.chart.client.panel.VPieChartPanel;
import ch.veltavan.ulc.vwidget.chart.client.utils.StringUtils;
import ch.veltavan.ulc.vwidget.client.VMultiSplitPane;
import ch.veltavan.ulc.vwidget.client.VTabbedPane;
import ch.veltavan.ulc.vwidget.client.pdf.UIVPdfViewer;
import ch.veltavan.ulc.vwidget.common.ProjectExtractionUtils;
import ch.veltavan.ulc.vwidget.server.PortletConfigParam;
import ch.veltavan.ulc.vwidget.server.ULCVLiquidPortalPane;
import ch.veltavan.ulc.vwidget.server.ULCVPortletPane;

import com.solvozo.base.application.ULCBorderLayoutPane;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.client.UIPopupMenu;
import com.solvozo.base.client.UISession;
import com.solvozo.base.client.UITabbedPane;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.jdesktop.swingx.MultiSplitLayout.ColSplit;
import org.jdesktop.swingx.MultiSplitLayout.Divider;
import org.jdesktop.swingx.MultiSplitLayout.Leaf;
import org.jdesktop.swingx.MultiSplitLayout.RowSplit;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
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
    // The paging category plot under test, given plain axes and a plain renderer.
    JFreeChart chart = new JFreeChart(new VPagingCategoryPlot(dataset, new CategoryAxis(), new NumberAxis(), new BarRenderer()));
    // The test has no assertion; it passes when drawing into a 200 by 100 image throws nothing.
    Graphics2D g2 = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
    // an export draws without rendering info
    chart.draw(g2, new Rectangle2D.Double(0, 0, 200, 100));
    g2.dispose();
  }

  @Test
  void appliesAPieSliceWithoutValue()
  {
    // Minimal chart data: no subtitles, not 3D, and a setter that ignores its value.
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
    // The slice map holds only a label and no value, yet the dataset must get that key with a null
    // value.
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
    // A null text must come back as padding only, so the trimmed result is empty.
    assertEquals("", StringUtils.abbreviateAndRightPad(null, metrics, 50).trim());
  }

  @Test
  void removesTheFirstAndTheLastColumnOfThePortletPane()
  {
    // Three columns a, b and c, each a column of two leaves, separated by dividers and weighted
    // 0.5, 0.25 and 0.25.
    VMultiSplitPane pane = new VMultiSplitPane(null);
    RowSplit root = new RowSplit();
    root.setChildren(column("a"), new Divider(), column("b"), new Divider(), column("c"));
    pane.getMultiSplitLayout().setModel(root);
    pane.setWeights(0.5, 0.25, 0.25);

    // Removing column a leaves b and c; the expected weights show they are rescaled to sum to 1:
    // 0.25 / (0.25 + 0.25) = 0.5 each.
    pane.removeColumn(0);
    assertEquals(2, pane.getColumnCount());
    assertEquals(0.5, pane.getColumnWeight(0), 1e-9);
    assertEquals(0.5, pane.getColumnWeight(1), 1e-9);

    // The single remaining column must carry the whole weight, 1.0.
    pane.removeLastColumn();
    assertEquals(1, pane.getColumnCount());
    assertEquals(1.0, pane.getColumnWeight(0), 1e-9);
  }

  @Test
  void resolvesTheOutsideItemLabelAnchors()
  {
    // The OUTSIDE4 and OUTSIDE10 constants must map to the library anchors of the same name; the
    // text anchor is centre in both calls.
    assertEquals(ItemLabelAnchor.OUTSIDE4, VChartUtilBam.createItemLabelPosition(
            ChartConstantBam.BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE4, ChartConstantBam.BAR_CHART_TEXT_ANCHOR_CENTER).getItemLabelAnchor());
    assertEquals(ItemLabelAnchor.OUTSIDE10, VChartUtilBam.createItemLabelPosition(
            ChartConstantBam.BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE10, ChartConstantBam.BAR_CHART_TEXT_ANCHOR_CENTER).getItemLabelAnchor());
  }

  @Test
  void fixesTheRangeOfABarChartWhoseFirstRowIsZero()
  {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    // The first category has no value and the second has 0.0; the panel must still report a zero
    // value.
    dataset.addValue(null, "sales", "April");
    dataset.addValue(0.0, "sales", "May");
    VBarChartPanelBam panel = new VBarChartPanelBam(
            new JFreeChart(new CategoryPlot(dataset, new CategoryAxis(), new NumberAxis(), new BarRenderer())));
    assertTrue(panel.hasDatasetWithZeroValues());
  }

  @Test
  void restoresTheChartBackgroundWhenItIsSwitchedOffAndOnAgain()
  {
    VBarChartPanelBam panel = new VBarChartPanelBam(
            new JFreeChart(new CategoryPlot(new DefaultCategoryDataset(), new CategoryAxis(), new NumberAxis(), new BarRenderer())));
    // A red chart background must be back after the background is switched off and on again.
    panel.getChart().setBackgroundPaint(Color.RED);
    panel.setBackgroundEnbled(false);
    panel.setBackgroundEnbled(true);
    assertEquals(Color.RED, panel.getChart().getBackgroundPaint());
  }

  @Test
  void showsTheValuesAddedToAnEmptyPieChart() throws Exception
  {
    DefaultPieDataset dataset = new DefaultPieDataset();
    PiePlot plot = new VPiePlotBam(dataset);
    // The panel is laid out in a frame and painted once into an image of its size while the
    // dataset is still empty; only then is a value added.
    VChartPanelBam panel = new VChartPanelBam(new JFreeChart(plot));
    JFrame frame = new JFrame();
    try
    {
      frame.add(panel);
      frame.setSize(400, 300);
      // addNotify makes the frame displayable without showing it, so validate can lay out the
      // panel and give it a size.
      frame.addNotify();
      frame.validate();
      BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
      panel.paint(image.createGraphics());

      dataset.setValue("open", 3);
      // After painting, the plot must still hold the same dataset object, so the added value is
      // the one it shows.
      assertSame(dataset, plot.getDataset());
      assertEquals(1, plot.getDataset().getItemCount());
    }
    finally
    {
      frame.dispose();
    }
  }

  @Test
  void returnsAMaximizedPortletToItsColumn()
  {
    ULCVLiquidPortalPane portal = new ULCVLiquidPortalPane(1);
    ULCVPortletPane first = portlet("first");
    ULCVPortletPane second = portlet("second");
    // Both portlets are added with the same first index, so they share the container that first
    // reports as its parent.
    portal.addPortlet(first, 0, 0);
    portal.addPortlet(second, 0, 1);
    ULCContainer column = first.getParent();

    // Maximising second while first is maximised must put first back into its column; leaving the
    // maximised view then puts second back, and the column holds both again.
    portal.maximize(first);
    portal.maximize(second);
    assertSame(column, first.getParent());
    portal.switchToPortalView();
    assertSame(column, second.getParent());
    assertEquals(2, column.getComponentCount());
  }

  @Test
  void keepsTheTitlesOfTheFollowingTabsWhenATabIsRemoved()
  {
    VTabbedPane pane = new VTabbedPane(new UITabbedPane());
    String[] titles = {"first", "second", "third"};
    // Three tabs are added with empty titles and then renamed.
    for (int tab = 0; tab < titles.length; tab++)
    {
      pane.addTab("", new JPanel());
      pane.setTitleAt(tab, titles[tab]);
    }

    // After removing the first tab and calling setTabWidth(0), the other titles must be kept and
    // moved to indexes 0 and 1.
    pane.removeTabAt(0);
    pane.setTabWidth(0);
    assertEquals("second", pane.getTitleAt(0));
    assertEquals("third", pane.getTitleAt(1));
  }

  @Test
  void keepsTheTitlesOfAddedAndInsertedTabs()
  {
    VTabbedPane pane = new VTabbedPane(new UITabbedPane());
    pane.addTab("second", new JPanel());
    JPanel first = new JPanel();
    // Inserting at index 0 puts first before the tab added earlier.
    pane.insertTab("first", null, first, null, 0);
    pane.setTabWidth(0);
    assertEquals("first", pane.getTitleAt(0));
    assertEquals("second", pane.getTitleAt(1));
    // moving a tab that is already in the pane to the end
    pane.insertTab("first", null, first, null, 2);
    pane.setTabWidth(0);
    // After the move, index 0 must be second and index 1 first.
    assertEquals("second", pane.getTitleAt(0));
    assertEquals("first", pane.getTitleAt(1));
  }

  @Test
  void closesAScannedArchive() throws Exception
  {
    // Writes a one-entry zip whose demo/.project names the project demo.
    Path zip = Files.createTempFile("projects", ".zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)))
    {
      out.putNextEntry(new ZipEntry("demo/.project"));
      out.write("<name>demo</name>".getBytes());
    }
    assertEquals("demo", ProjectExtractionUtils.getContainedProjects(zip.toString()).get(0).getProjectName());
    // Walks the process's open file descriptors under /proc and requires that none resolves to the
    // zip, so the scan must have closed the archive.
    for (File fd : new File("/proc/self/fd").listFiles())
    {
      assertNotEquals(zip.toRealPath().toString(), fd.getCanonicalPath());
    }
  }

  @Test
  void theViewOfTwoOpenedPdfsGetsNoHiddenPopupMenuAndNoTimerKeepsPolling() throws Exception
  {
    // A minimal PDF document written to a temporary file.
    Path pdf = Files.writeString(Files.createTempFile("doc", ".pdf"), "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 99 99]>>endobj\n"
            + "xref\n0 4\n0000000000 65535 f \n0000000009 00000 n \n0000000052 00000 n \n0000000101 00000 n \n"
            + "trailer<</Size 4/Root 1 0 R>>\nstartxref\n162\n%%EOF\n");
    // Threads alive before the viewer starts are remembered, so pdfTimers counts only threads
    // started later.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    UISession session = new UISession();
    UIVPdfViewer viewer = new UIVPdfViewer();
    viewer.initialize(session, 5, new Object[] {0});
    UIPopupMenu menu = new UIPopupMenu();
    menu.initialize(session, 6, null);
    // The toolbar popup menu is attached and hidden before any document is opened.
    viewer.setToolbarPopupMenu(menu);
    viewer.setToolbarPopupMenuVisible(false);

    // The same file is opened twice, the case both assertions target.
    viewer.openDocument(pdf.toUri().toString());
    viewer.openDocument(pdf.toUri().toString());
    DocumentViewControllerImpl views = (DocumentViewControllerImpl) viewer.getVSwingController().getDocumentViewController();
    // Waits up to 50 times 100 ms for a document view to exist and for new Timer- threads to end.
    for (int wait = 0; wait < 50 && (views.getDocumentView() == null || pdfTimers(before) > 0); wait++)
    {
      Thread.sleep(100);
    }
    // The hidden toolbar menu must not become the view's popup menu.
    assertNull(((JComponent) views.getDocumentView()).getComponentPopupMenu());
    assertEquals(0, pdfTimers(before));
    viewer.dispose();
  }

  /**
   * Counts threads started after the given set was taken whose names begin with Timer-, the name
   * java.util.Timer gives its threads by default.
   */
  private static long pdfTimers(Set<Thread> before)
  {
    return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).count();
  }

  @Test
  void aZoomListEntryOfThePdfViewerReportsNoFitMode()
  {
    UISession session = new UISession();
    UIVPdfViewer viewer = new UIVPdfViewer();
    viewer.initialize(session, 5, new Object[] {0});
    // Clears the requests queued during initialisation, so only those from the zoom selection
    // remain.
    session.takePendingRequests();

    // Selecting a zoom list entry must queue no request to the session.
    viewer.getVSwingController().getZoomComboBox().setSelectedIndex(1);
    assertEquals(List.of(), session.takePendingRequests());
    viewer.dispose();
  }

  private static ULCVPortletPane portlet(String name)
  {
    // The name fills both text arguments of the config; the other values are passed as shown.
    return new ULCVPortletPane(new PortletConfigParam(new ULCBorderLayoutPane(), 0, 0, name, null, false, false, 0, name, false, false));
  }

  private static ColSplit column(String name)
  {
    // A column split of a top leaf and a bottom leaf with a divider between them.
    ColSplit column = new ColSplit();
    column.setChildren(new Leaf(name), new Divider(), new Leaf(name + "-bottom"));
    return column;
  }
}
