/*
 * Wraps one ULC widget and wires the rich dialog's event dispatch into it by calling the widget's
 * add-listener methods through reflection, one method per widget event type. List and tree events
 * go instead through a SubstituteListener, which is built lazily and only for widgets that
 * implement ISubstituteListener. The set of called method names is shared by every registration on
 * this instance, so each add-listener name is invoked successfully at most once. getPanel finds
 * the owning panel by walking up the widget's parent chain.
 */
package ch.veltavan.ivy.richdialog.exec.panel.impl;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IEventDispatchAction;
import ch.veltavan.ivy.richdialog.exec.internal.panel.SubstituteListener;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.shared.UlcEventCategories;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * represents the UI component of a gui element. For example layer, tab, widget
 * 
 *
 */
@SuppressWarnings("restriction")
public abstract class PanelComponentImpl implements IPanelComponentAPI
{
  private final static Logger LOGGER = Logger.getClassLogger(PanelComponentImpl.class);
  private ULCComponent fComponent;
  private SubstituteListener fSubstituteListener;
  /**
   * Names of add-listener methods already invoked successfully. It is keyed by name only, not by
   * target object, and stays null until the first invoke.
   */
  private Set<String> fCalledMethods;
  
  /**
   * The constructor
   * @param uiComponent
   */
  protected PanelComponentImpl(ULCComponent uiComponent)
  {
    fComponent = uiComponent;
  }

  /**
   * get the panel of this component
   * @return {@link IRichDialogPanel} instance of owning panel, or null if there is none
   */
  @Override
  public IRichDialogPanel getPanel()
  {
    // Starts at the component itself, so a component that is a panel returns itself. It returns
    // null when no ancestor is a panel.
    ULCComponent panel = fComponent;
    while (panel != null  && (! (panel instanceof IRichDialogPanel)))
    {
      panel = panel.getParent();
    }
    return (IRichDialogPanel)panel;
  }
  
  @Override
  public void registerListeners(IWidgetEventAction.Type a_actionType)
  {
    // A new dispatch action is built on every call. It reaches the widget only if the matching
    // add-method has not been called before.
    IEventDispatchAction dispatchAction = RichDialogExecEnvironment.getInstance().createEventDispatchAction(fComponent);
    // register specific listener
    if ((fComponent instanceof ISubstituteListener) && fSubstituteListener == null)
    {
      // Created once per instance. The LIST_SELECTION, TREE_EXPANSION and TREE_SELECTION cases
      // depend on it, so they need a widget that implements ISubstituteListener.
      fSubstituteListener = new SubstituteListener(fComponent);
    }
    
    switch (a_actionType)
    {
      case VALUE_CHANGED:
        invoke(fComponent, "addValueChangedListener", dispatchAction);
        break;
      case SELECTION_CHANGED:
        invoke(fComponent, "addSelectionChangedListener", dispatchAction);
        break;
      case LIST_SELECTION:
        assert fSubstituteListener != null : "Substitute listener must exist";
        invoke(fSubstituteListener, "addListSelectionListener", dispatchAction);
        break;
      case TREE_EXPANSION:
        assert fSubstituteListener != null : "Substitute listener must exist";
        invoke(fSubstituteListener, "addTreeExpansionListener", dispatchAction);
        break;
      case TREE_SELECTION:
        assert fSubstituteListener != null : "Substitute listener must exist";
        invoke(fSubstituteListener, "addTreeSelectionListener", dispatchAction);
        break;
      case EXPANSION:
        invoke(fComponent, "addExpansionListener", dispatchAction);
        break;
      case ACTION:
        invoke(fComponent, "addActionListener", dispatchAction);
        break;
        
      case ADJUSTMENT:
        invoke(fComponent, "addAdjustmentListener", dispatchAction);
        break;
        
      case KEY:
        boolean registered = invoke(fComponent, "addKeyListener", dispatchAction);
        // invoke returns false on a repeat call, so the delivery mode is set only on the first
        // successful key registration.
        if (registered)
        {
          ClientContext.setEventDeliveryMode(fComponent, UlcEventCategories.KEY_EVENT_CATEGORY, 1);
        }
        break;
        
      case FOCUS:
        boolean registeredFocus = invoke(fComponent, "addFocusListener", dispatchAction);
        if (registeredFocus)
        {
          // As with KEY, the focus delivery mode is set only on the first successful registration.
          ClientContext.setEventDeliveryMode(fComponent, UlcEventCategories.FOCUS_EVENT_CATEGORY, 1);
        }
        break;
        
      case CLICKED:
        invoke(fComponent, "addClickedListener", dispatchAction);
        break;
        
      case POPUP_MENU:
        invoke(fComponent, "addPopupMenuListener", dispatchAction);   
        break;
      
      case TREE_LOAD:
        invoke(fComponent, "addTreeLoadListener", dispatchAction);   
        break;
        
      case HYPERLINK:
        invoke(fComponent, "addHyperlinkListener", dispatchAction);   
        break;
        
      case WEBBROWSER:
        invoke(fComponent, "addWebBrowserListener", dispatchAction);   
        break;
        
      case TAB_CLOSE_REQUEST:
        invoke(fComponent, "addVetoableTabClosingListener", dispatchAction);   
        break;
      }
  }
  
  /**
   * invoke given method. method has given event listener as argument
   * @param a_targetObject object to call method on
   * @param a_methodName name of the method to call
   * @param a_eventListener event listener passed to the method
   * @return true if a method has been invoked on target object, otherwise false
   */
  private boolean invoke(Object a_targetObject, String a_methodName, Object a_eventListener)
  {
    if (fCalledMethods == null)
    {
      fCalledMethods = new HashSet<String>();
    }
    // A repeat returns false without touching the target. For example, a second VALUE_CHANGED
    // registration adds no second listener.
    if (fCalledMethods.contains(a_methodName))
    {
      return false;
    }
    
    Class<?> clazz = a_targetObject.getClass();
    // getMethods includes inherited public methods, so an add-method declared in a superclass of
    // the widget is found too.
    Method[] methods = clazz.getMethods();
    for (Method method : methods)
    {
      if (method.getName().equals(a_methodName))
      {
        try
        {
          // The method is passed a single argument. If this call throws, for example on an
          // overload with another parameter list, the error is logged and the loop goes on to the
          // next method with the same name.
          method.invoke(a_targetObject, a_eventListener);
          fCalledMethods.add(a_methodName);
          return true;
        }
        catch (Exception ex)
        {
          LOGGER.error("Could not invoke method <" + a_methodName + "> on <" + clazz.getName() + ">", ex);
        }
      }
    }
    // Reached when no public method has this name or every attempt failed. The name is not
    // recorded, so a later call tries again.
    return false;
  }
  
  /**
   * Gives subclasses the wrapped widget passed to the constructor.
   */
  protected ULCComponent getComponent()
  {
    return fComponent;
  }
  
}
