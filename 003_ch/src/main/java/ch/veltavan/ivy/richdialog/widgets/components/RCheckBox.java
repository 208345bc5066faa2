/*
 * RCheckBox is a checkbox widget that gains icon URI, style and panel API support by forwarding to
 * one helper object. Every constructor first passes its arguments to the superclass and then calls
 * initialize, which creates a RichComponentImpl bound to this widget. All icon, style and API
 * methods forward to that helper and keep no state of their own. They therefore depend on
 * construction having finished.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpand;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYCheckBox;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.util.ULCIcon;

public class RCheckBox extends ULCYCheckBox implements IRichComponent, IStylableWidget,
        IIconButtonWidget
{
  private static final long serialVersionUID = 1L;

  /**
   * The single helper for this instance. It is assigned only in initialize and never replaced, so
   * every getter sees what the matching setter stored.
   */
  private IRichComponentAPI fImpl;

  /** Constructor. */
  public RCheckBox(){
    // Runs after the implicit super() call, so the helper is built around a widget whose checkbox
    // state already exists. All other constructors follow the same order.
    initialize();
  }

  /**
   * Constructor.
   */
  public RCheckBox(ULCIcon icon)
  {
    super(icon);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param selected
   *          The initial selected state of the checkbox
   */
  public RCheckBox(ULCIcon icon, boolean selected)
  {
    super(icon, selected);
    initialize();
  }

  /**
   * Constructor.
   */
  public RCheckBox(String text){
    super(text);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param selected
   *          The initial selected state of the checkbox
   */
  public RCheckBox(String text, boolean selected)
  {
    super(text, selected);
    initialize();
  }

  /**
   * Constructor.
   */
  public RCheckBox(String text, ULCIcon icon)
  {
    super(text, icon);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param selected
   *          The initial selected state of the checkbox
   */
  public RCheckBox(String text, ULCIcon icon, boolean selected)
  {
    super(text, icon, selected);
    initialize();
  }

  /**
   * Constructor to be used with an {@link IAction}.
   * 
   * @param action
   *          the action used for this widget
   */
  public RCheckBox(IAction action)
  {
    super(action);
    initialize();
  }


  private void initialize()
  {
    // The helper receives this widget, so changes it makes act on this checkbox.
    fImpl = new RichComponentImpl<>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    // The helper returned by getRichComponentAPI is also usable as the panel component API, so
    // both views share one object.
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }

  @Override
  @MacroExpand()
  public void setIconUri(String iconUri)
  {
    // The icon URIs are kept in the helper rather than in fields of this class.
    fImpl.setIconUri(iconUri);
  }

  @Override
  public String getIconUri()
  {
    return fImpl.getIconUri();
  }

  @Override
  public String getPressedIconUri()
  {
    return fImpl.getPressedIconUri();
  }

  @Override
  @MacroExpand()
  public void setPressedIconUri(String pressedIconUri)
  {
    fImpl.setPressedIconUri(pressedIconUri);
  }

  @Override
  public String getRolloverIconUri()
  {
    return fImpl.getRolloverIconUri();
  }

  @Override
  @MacroExpand()
  public void setRolloverIconUri(String rolloverIconUri)
  {
    fImpl.setRolloverIconUri(rolloverIconUri);
  }

  @Override
  public String getSelectedIconUri()
  {
    return fImpl.getSelectedIconUri();
  }

  @Override
  @MacroExpand()
  public void setSelectedIconUri(String selectedIconUri)
  {
    fImpl.setSelectedIconUri(selectedIconUri);
  }

  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  @MacroExpand()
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
    // Both setup methods leave the work to the helper, so their effect depends on the style and
    // properties stored there beforehand.
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle()
  {
    fImpl.setupStyle();
  }

}
