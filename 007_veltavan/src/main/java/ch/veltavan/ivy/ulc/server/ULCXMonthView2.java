package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCComponent;

/**
 * A calendar of a rich dialog that shows months and lets the user select dates (client:
 * UIXMonthView2). Dates are given in milliseconds since 1970-01-01 UTC.
 */
public class ULCXMonthView2 extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  /** no date can be selected */
  public static final int NO_SELECTION = 0;
  /** one date can be selected */
  public static final int SINGLE_SELECTION = 1;
  /** one interval of dates can be selected */
  public static final int SINGLE_INTERVAL_SELECTION = 2;
  /** several intervals of dates can be selected */
  public static final int MULTIPLE_INTERVAL_SELECTION = 3;

  private long fFirstDisplayedDate;
  private int fSelectionMode;

  public ULCXMonthView2()
  {
    this(System.currentTimeMillis(), SINGLE_SELECTION);
  }

  public ULCXMonthView2(int selectionMode)
  {
    this(System.currentTimeMillis(), selectionMode);
  }

  public ULCXMonthView2(long firstDisplayedDate)
  {
    this(firstDisplayedDate, SINGLE_SELECTION);
  }

  public ULCXMonthView2(long firstDisplayedDate, int selectionMode)
  {
    super();
    fFirstDisplayedDate = firstDisplayedDate;
    fSelectionMode = selectionMode;
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("firstDisplayedDate", fFirstDisplayedDate);
    setStateUI("selectionMode", fSelectionMode);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIXMonthView2";
  }
}
