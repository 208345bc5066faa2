/*
 * Defines one abstract action type that is also a listener for a wide range of widget, window,
 * tree, rich dialog, browser, popup and tab-closing events. A single object can therefore be
 * registered on any widget for any of these event kinds, and subclasses supply the handler
 * methods. Deprecation warnings are suppressed for the whole class. This is consistent with some
 * of the implemented listener interfaces being deprecated.
 */
package ch.veltavan.ivy.richdialog.exec.eventdispatch;

import ch.veltavan.ivy.richdialog.component.event.ITreeLoadListener;
import ch.veltavan.ivy.richdialog.exec.display.IDisplayListener;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogBroadcastListener;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogEventListener;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogMethodListener;
import ch.veltavan.ivy.ulc.server.IVetoableTabClosingListener;
import ch.veltavan.ivy.ulc.server.webbrowser.IWebBrowserListener;

import com.valnevo.ulc.community.ulcswingx.server.IClickedListener;
import com.valnevo.ulc.community.ulcswingx.server.IExpansionListener;
import com.solvozo.base.application.AbstractAction;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.application.event.IAdjustmentListener;
import com.solvozo.base.application.event.IFocusListener;
import com.solvozo.base.application.event.IHyperlinkListener;
import com.solvozo.base.application.event.IKeyListener;
import com.solvozo.base.application.event.IListSelectionListener;
import com.solvozo.base.application.event.IPopupMenuListener;
import com.solvozo.base.application.event.ISelectionChangedListener;
import com.solvozo.base.application.event.ITreeExpansionListener;
import com.solvozo.base.application.event.ITreeSelectionListener;
import com.solvozo.base.application.event.IValueChangedListener;
import com.solvozo.base.application.event.IWindowListener;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Action that receives all the widget events which are listed by the
 * interfaces this class implements.
 */
@SuppressWarnings("deprecation")
public abstract class IEventDispatchAction extends AbstractAction implements
        IActionListener, IKeyListener, IWindowListener, IDisplayListener,
        IFocusListener, IValueChangedListener, IListSelectionListener,
        IAdjustmentListener, ITreeExpansionListener, ITreeSelectionListener,
        IHyperlinkListener, IClickedListener, IRichDialogEventListener,
        IRichDialogBroadcastListener, IRichDialogMethodListener, ITreeLoadListener,
        IExpansionListener, IWebBrowserListener, ISelectionChangedListener,
        IPopupMenuListener, IVetoableTabClosingListener
{
  /**
   * Each constructor only forwards to the matching AbstractAction constructor. No listener state
   * is set up here.
   */
  public IEventDispatchAction()
  {
    super();
  }

  /**
   * The name is handed to the AbstractAction superclass unchanged.
   */
  public IEventDispatchAction(String name)
  {
    super(name);
  }

  /**
   * Name and icon both go to the superclass, so subclasses that need an icon for their action must
   * use this constructor.
   */
  public IEventDispatchAction(String name, ULCIcon icon)
  {
    super(name, icon);
  }
}
