/*
 * Keeps the tree as wide as its container and shares that width among the columns in proportions
 * captured from their current widths. A resize event is acted on only after the columns are loaded
 * and the container width has changed. Column ratios, keyed by header text, are captured again
 * only when more than 500 ms have passed since the previous handled change, so during a continuous
 * drag the proportions from its start are kept. The tree is then resized and the stored ratios are
 * applied, leaving a blank strip that is wider when the vertical scroll bar is shown.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.designer.cm.ui.helper.ColumnWidthRatioCalculator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class CmsTreeCompositeResizeListener implements Listener
{
  private static final int BLANK_COLUMN_WIDTH_NO_VERTICAL_BAR = 10;
  private static final int BLANK_COLUMN_WIDTH_WITH_VERTICAL_BAR = 28;
  /**
   * Milliseconds, compared against SWT event timestamps.
   */
  private static final int CALCULATE_RATIO_TIME_THRESHOLD = 500;
  /**
   * Keyed by header text, so a default locale column, whose header ends in an asterisk, has its
   * own entry.
   */
  private final Map<String, Double> fRatioMap = new HashMap<>();
  private final CmsTreeComposite fComposite;
  private final Tree fTree;
  private long fLastEventTime = 0;
  /**
   * -1 means no width is recorded yet; getLastCompositeWidth then returns the current width, so
   * the first event counts as unchanged and only records the width.
   */
  private int fLastCompositeWidth = -1;
  private final ColumnWidthRatioCalculator fCalculator;

  public CmsTreeCompositeResizeListener(CmsTreeComposite composite)
  {
      fComposite = composite;
      fTree = composite.getTree();
      fCalculator = new ColumnWidthRatioCalculator();
  }

  @Override
  public void handleEvent(Event event)
  {
      if (fComposite.isAllColumnsLoaded())
      {
          int currentCompositeWidth = fComposite.getClientArea().width;
          if (getLastCompositeWidth() != currentCompositeWidth)
          {
              // event.time is an unsigned value held in an int,
              // so it is widened to long without sign extension
              long time = event.time & 0xFFFFFFFFL;
              if (time - fLastEventTime > CALCULATE_RATIO_TIME_THRESHOLD)
              {
                  // The ratios are captured before the resize is applied, so they reflect the
                  // widths the user last saw.
                  calculateRatio();
              }
              fLastEventTime = time;
              handleCompositeResized();
          }
          // Recorded even when unchanged, so the next event compares against the latest width.
          fLastCompositeWidth = currentCompositeWidth;
      }
  }

  private void handleCompositeResized()
  {
      // check whether the columns total width is bigger than the tree width
      if (fTree.getHorizontalBar().isVisible())
      {
          int colsWidth = getBlankColumnWidth();
          for (TreeColumn col : fTree.getColumns())
          {
              colsWidth += col.getWidth();
          }
          // When the columns plus the blank strip are already wider than the container, the
          // horizontal scroll layout is kept and nothing is rescaled.
          if (colsWidth > fComposite.getClientArea().width)
          {
              return;
          }
      }

      // Redraw is switched off while the tree and each column are resized, then switched back on,
      // so they repaint once.
      fTree.setRedraw(false);
      // resize tree width ->
      Rectangle wrapperArea = fComposite.getClientArea();
      fTree.setSize(wrapperArea.width, fTree.getSize().y);
      // <-

      // resize column with ->
      // calculate client area width that must be shared by columns
      int totalWidth = wrapperArea.width - (2 * fTree.getBorderWidth()) - getBlankColumnWidth();
      // get the array of ratio
      TreeColumn[] columns = fTree.getColumns();
      double[] ratio = new double[columns.length];
      for (int index = 0; index < columns.length; index++)
      {
          if (columns[index] != null && columns[index].getText() != null)
          {
              // Uses the ratio last captured under this column's header text.
              ratio[index] = fRatioMap.get(columns[index].getText()).doubleValue();
          }
          else
          {
              ratio[index] = 0.0;
          }
      }
      int[] columnsWidth = fCalculator.calculateWidthFromRatio(totalWidth, ratio);
      for (int index = 0; index < columns.length; index++)
      {
          columns[index].setWidth(columnsWidth[index]);
      }
      fTree.setRedraw(true);
      // <-
  }

  private int getBlankColumnWidth()
  {
      if (fTree.getVerticalBar().isVisible())
      {
          return BLANK_COLUMN_WIDTH_WITH_VERTICAL_BAR;
      }
      else
      {
          return BLANK_COLUMN_WIDTH_NO_VERTICAL_BAR;
      }
  }

  private int getLastCompositeWidth()
  {
      if (fLastCompositeWidth >= 0)
      {
          return fLastCompositeWidth;
      }
      else
      {
          return fComposite.getClientArea().width;
      }
  }

  /**
   * Stores one ratio per column header from the current widths, replacing any earlier value under
   * the same header.
   */
  private void calculateRatio()
  {
      TreeColumn[] columns = fTree.getColumns();
      int[] columnsWidth = new int[columns.length];
      for (int index = 0; index < columns.length; index++)
      {
          columnsWidth[index] = columns[index].getWidth();
      }
      double[] ratio = fCalculator.calculateRatioFromWidthArray(columnsWidth);
      for (int index = 0; index < columns.length; index++)
      {
          if (columns[index] != null && columns[index].getText() != null)
          {
              fRatioMap.put(columns[index].getText(), Double.valueOf(ratio[index]));
          }
      }
  }
}
