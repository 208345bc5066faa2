/*
 * Gives an HTML pane the rich-component and styling behaviour of the dialog widgets. Each
 * constructor creates a RichComponentImpl bound to this pane, and every style getter, setter and
 * setup call is handed on to it. Font changes are filtered so that a null font is dropped.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.ULCHtmlPane;
import com.solvozo.base.application.util.Font;

/**
 * A rich html pane. Implements {@link IRichComponent} and {@link IStylableWidget}.
 */
public class RHtmlPane extends ULCHtmlPane implements IRichComponent, IStylableWidget
{
  private static final long serialVersionUID = 1L;

  /**
   * Set by initialize from both constructors, so it is non-null once construction returns; all API
   * and style methods read it.
   */
  private IRichComponentAPI fImpl;

  /**
   * Constructs a rich html pane.
   */
  public RHtmlPane()
  {
    super();
    initialize();
  }

  /**
   * Constructs a rich html pane.
   * 
   * @param urlString url
   */
  public RHtmlPane(String urlString)
  {
    super(urlString);
    initialize();
  }

  private void initialize()
  {
    fImpl = new RichComponentImpl<RHtmlPane>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    // Returns the same delegate object as getRichComponentAPI.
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

  @Override
  public void setFont(Font font)
  {
    // A null font is ignored, so the pane keeps its current font instead of passing null to the
    // superclass.
    if (font != null)
    {
      super.setFont(font);
    }
  }
}
