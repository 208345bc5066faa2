package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.ULCFiller;
import com.solvozo.base.application.util.Dimension;

/**
 * A rich filler. Implements {@link IRichComponent} and {@link IStylableWidget}.
 */
public class RFiller extends ULCFiller implements IRichComponent, IStylableWidget
{
  private static final long serialVersionUID = 1L;

  /**
   * Assigned in every constructor after the superclass constructor returns. Any use during
   * superclass construction would see null.
   */
  private IRichComponentAPI fImpl;

  /**
   * Constructs a RFiller with dimension (0, 0).
   */
  public RFiller()
  {
    super();
    initialize();
  }

  /**
   * Constructs a RFiller with the specified width and height in pixels.
   * 
   * @param width width in pixels
   * @param height height in pixels
   */
  public RFiller(int width, int height)
  {
    super(width, height);
    initialize();
  }

  /**
   * Constructs a RFiller with the specified size.
   * 
   * @param dimension the size which must be non-null
   */
  public RFiller(Dimension dimension)
  {
    super(dimension);
    initialize();
  }

  /**
   * Constructs a RFiller with minimum, preferred, and maximum sizes as specified by <code>dimMin</code>,
   * <code>dimPref</code>, and <code>dimMax</code>
   * 
   * @param dimMin the minimum size, which must be non-null
   * @param dimPref the preferred size, which must be non-null
   * @param dimMax the maximum size, which must be non-null
   */
  public RFiller(Dimension dimMin, Dimension dimPref, Dimension dimMax)
  {
    super(dimMin, dimPref, dimMax);
    initialize();
  }

  /**
   * Unlike a lazily created delegate, this always creates a new one. It is called exactly once per
   * constructor.
   */
  private void initialize()
  {
    fImpl = new RichComponentImpl<RFiller>(this);
  }

  /**
   * Returns the same object as getRichComponentAPI, so both views share one state.
   */
  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }

  @Override
  public String getStyle()
  {
    // This class keeps no style state of its own; every style call reads or writes the delegate.
    return fImpl.getStyle();
  }

  public void setStyle(String style)
  {
    fImpl.setStyle(style);
  }

  @Override
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties)
  {
    fImpl.setStyleProperties(styleProperties);
  }

  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle()
  {
    fImpl.setupStyle();
  }
}
