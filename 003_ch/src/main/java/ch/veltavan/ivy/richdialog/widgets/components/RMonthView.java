package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCXMonthView2;

import com.solvozo.base.application.util.Font;

/**
 * Month view widget that adds the rich component API and style handling, delegated to a
 * RichComponentImpl.
 */
public class RMonthView extends ULCXMonthView2 implements IRichComponent, IStylableWidget {

  private static final long serialVersionUID = 1L;

  private IRichComponentAPI fImpl;

  public RMonthView() {
    super();
    initialize();
  }

  /**
   * @param selectionMode specifies how the date selection is processed by this MonthView
   */
  public RMonthView(int selectionMode) {
    super(selectionMode);
    initialize();
  }

  /**
   * @param firstDisplayedDate specifies which month is seen when the MonthView is first displayed, represented as the
   *          number of milliseconds since January 1st 1970
   * @param selectionMode specifies how the date selection is processed by this MonthView
   */
  public RMonthView(long firstDisplayedDate, int selectionMode) {
    super(firstDisplayedDate, selectionMode);
    initialize();
  }

  /**
   * @param firstDisplayedDate specifies which month is seen when the MonthView is first displayed, represented as the
   *          number of milliseconds since January 1st 1970
   */
  public RMonthView(long firstDisplayedDate) {
    super(firstDisplayedDate);
    initialize();
  }

  private void initialize() {
    // The style methods all delegate to fImpl, so every constructor must call this.
    fImpl = new RichComponentImpl<>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI() {
    return getRichComponentAPI();
  }

  /*
   * Implementation of the rich component API
   */
  @Override
  public IRichComponentAPI getRichComponentAPI() {
    return fImpl;
  }

  @Override
  public String getStyle() {
    return fImpl.getStyle();
  }

  public void setStyle(String style) {
    fImpl.setStyle(style);
  }

  @Override
  public String getStyleProperties() {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties) {
    fImpl.setStyleProperties(styleProperties);
  }

  public void setupLayoutStyle() {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle() {
    fImpl.setupStyle();
  }

  @Override
  public void setFont(Font font) {
    if (font != null) {
      super.setFont(font);
    }
  }

}
