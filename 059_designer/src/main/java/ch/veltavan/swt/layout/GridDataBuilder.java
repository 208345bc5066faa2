package ch.veltavan.swt.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Builds a {@link GridData} step by step, e.g.
 * <code>GridDataBuilder.create().horizontalFill().toGridData()</code>.
 */
public class GridDataBuilder
{
  private final GridData gridData = new GridData();

  public static GridDataBuilder create()
  {
    return new GridDataBuilder();
  }

  /** Fills the cell horizontally and takes the extra horizontal space. */
  public GridDataBuilder horizontalFill()
  {
    gridData.horizontalAlignment = SWT.FILL;
    gridData.grabExcessHorizontalSpace = true;
    return this;
  }

  /** Fills the cell vertically and takes the extra vertical space. */
  public GridDataBuilder verticalFill()
  {
    gridData.verticalAlignment = SWT.FILL;
    gridData.grabExcessVerticalSpace = true;
    return this;
  }

  /** Fills the cell in both directions. */
  public GridDataBuilder fill()
  {
    gridData.horizontalAlignment = SWT.FILL;
    gridData.verticalAlignment = SWT.FILL;
    return this;
  }

  /** Takes the extra space in both directions. */
  public GridDataBuilder grapSpace()
  {
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    return this;
  }

  public GridDataBuilder horizontalGrapSpace()
  {
    gridData.grabExcessHorizontalSpace = true;
    return this;
  }

  /** An input field: as wide as the cell and the extra horizontal space, centred vertically. */
  public GridDataBuilder forInputField()
  {
    horizontalFill();
    return verticalAlignCenter();
  }

  public GridDataBuilder forInputFieldSpan(int columns)
  {
    forInputField();
    return horizontalSpan(columns);
  }

  public GridDataBuilder horizontalSpan(int columns)
  {
    gridData.horizontalSpan = columns;
    return this;
  }

  public GridDataBuilder horizontalAlignCenter()
  {
    gridData.horizontalAlignment = SWT.CENTER;
    return this;
  }

  public GridDataBuilder horizontalAlignEnd()
  {
    gridData.horizontalAlignment = SWT.END;
    return this;
  }

  public GridDataBuilder verticalAlignBeginning()
  {
    gridData.verticalAlignment = SWT.BEGINNING;
    return this;
  }

  public GridDataBuilder verticalAlignCenter()
  {
    gridData.verticalAlignment = SWT.CENTER;
    return this;
  }

  public GridData toGridData()
  {
    return gridData;
  }
}
