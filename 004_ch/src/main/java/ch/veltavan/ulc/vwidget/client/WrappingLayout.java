/*
 * Computes the size a FlowLayout needs once its components wrap into rows no wider than the
 * container, so a parent can give it the height of all rows rather than one. Placing the
 * components is left to FlowLayout. Preferred and minimum sizes both come from layoutSize, summing
 * the preferred or the minimum sizes of the visible components.
 */
package ch.veltavan.ulc.vwidget.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.SwingUtilities;

/**
 * A flow layout whose preferred size accounts for the wrapping: the components that don't fit in
 * the width of the container go to the next row, and the container is as high as all rows.
 */
public class WrappingLayout extends FlowLayout
{
  private static final long serialVersionUID = 1L;

  public WrappingLayout(int align, int hgap, int vgap)
  {
    super(align, hgap, vgap);
  }

  @Override
  public Dimension preferredLayoutSize(Container target)
  {
    return layoutSize(target, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container target)
  {
    Dimension minimum = layoutSize(target, false);
    minimum.width -= getHgap() + 1;
    return minimum;
  }

  private Dimension layoutSize(Container target, boolean preferred)
  {
    synchronized (target.getTreeLock())
    {
      Container sized = target;
      // A container that is not yet sized has width 0, so the width of the nearest sized ancestor
      // is used instead.
      while (sized.getSize().width == 0 && sized.getParent() != null)
      {
        sized = sized.getParent();
      }
      int targetWidth = sized.getSize().width;
      if (targetWidth == 0)
      {
        // With no sized ancestor the width is unbounded, and all components fall in one row.
        targetWidth = Integer.MAX_VALUE;
      }
      Insets insets = target.getInsets();
      // Room left for a row after the insets and a gap at each side.
      int maxWidth = targetWidth - (insets.left + insets.right + getHgap() * 2);
      Dimension size = new Dimension(0, 0);
      int rowWidth = 0;
      int rowHeight = 0;
      for (Component component : target.getComponents())
      {
        if (!component.isVisible())
        {
          continue;
        }
        Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
        // With maxWidth 200, components 120 and 90 wide wrap: 120 + 90 exceeds 200, so the 90
        // starts a new row.
        if (rowWidth + d.width > maxWidth)
        {
          addRow(size, rowWidth, rowHeight);
          rowWidth = 0;
          rowHeight = 0;
        }
        // Gaps go only between components of a row, not before the first.
        if (rowWidth != 0)
        {
          rowWidth += getHgap();
        }
        rowWidth += d.width;
        rowHeight = Math.max(rowHeight, d.height);
      }
      // Closes the last row, which the loop never adds.
      addRow(size, rowWidth, rowHeight);
      size.width += insets.left + insets.right + getHgap() * 2;
      size.height += insets.top + insets.bottom + getVgap() * 2;
      Container scrollPane = SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, target);
      if (scrollPane != null && target.isValid())
      {
        size.width -= getHgap() + 1;
      }
      return size;
    }
  }

  private void addRow(Dimension size, int rowWidth, int rowHeight)
  {
    size.width = Math.max(size.width, rowWidth);
    // A vertical gap goes between rows only, none above the first.
    if (size.height > 0)
    {
      size.height += getVgap();
    }
    size.height += rowHeight;
  }
}
