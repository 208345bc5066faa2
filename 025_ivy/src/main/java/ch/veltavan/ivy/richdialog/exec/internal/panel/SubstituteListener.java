/*
 * Relays tree expansion, tree selection and list selection events from the widget given to the
 * constructor to listeners registered on this object, re-creating each event with that widget as
 * its source. It attaches itself to the widget by reflection only when the first listener of a
 * kind is added and detaches when the last is removed. List selection is attached to the widget
 * itself for a ULCTableTree and to its selection model for other widgets.
 */
package ch.veltavan.ivy.richdialog.exec.internal.panel;

import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCTableTree;
import com.solvozo.base.application.event.IListSelectionListener;
import com.solvozo.base.application.event.ITreeExpansionListener;
import com.solvozo.base.application.event.ITreeSelectionListener;
import com.solvozo.base.application.event.ListSelectionEvent;
import com.solvozo.base.application.event.TreeExpansionEvent;
import com.solvozo.base.application.event.TreeSelectionEvent;
import com.solvozo.base.application.tree.TreePath;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

/**
 * This listener patches events from the substitute.
 * 
 */
public class SubstituteListener implements
        ITreeExpansionListener, ITreeSelectionListener,
        IListSelectionListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(SubstituteListener.class);

  /**
   * Empty argument arrays for the reflective no-argument getSelectionModel call.
   */
  private static final Class<?>[] NO_PARAMS = new Class[0];
  private static final Object[] NO_ARGS = new Object[0];

  /**
   * The widget that is listened on and that becomes the source of every relayed event.
   */
  private ULCComponent fSubstitutedWidget;
  /**
   * Each list's emptiness decides whether this object is attached to the widget for that kind of
   * event.
   */
  private List<IListSelectionListener> fListSelectionListeners;
  private List<ITreeExpansionListener> fTreeExpansionListeners;
  private List<ITreeSelectionListener> fTreeSelectionListeners;

  public SubstituteListener(ULCComponent substitute)
  {
    fListSelectionListeners = new Vector<IListSelectionListener>();
    fTreeExpansionListeners = new Vector<ITreeExpansionListener>();
    fTreeSelectionListeners = new Vector<ITreeSelectionListener>();
    fSubstitutedWidget = substitute;
  }

  public void treeCollapsed(TreeExpansionEvent event)
  {
    // No event is built when nobody listens.
    if (fTreeExpansionListeners.isEmpty())
    {
      return;
    }
    
    TreeExpansionEvent patchedEvent = new TreeExpansionEvent(fSubstitutedWidget, event.getPath());
    for (ITreeExpansionListener listener : fTreeExpansionListeners)
    {
      listener.treeCollapsed(patchedEvent);
    }
  }

  public void treeExpanded(TreeExpansionEvent event)
  {
    if (fTreeExpansionListeners.isEmpty())
    {
      return;
    }
    
    TreeExpansionEvent patchedEvent = new TreeExpansionEvent(fSubstitutedWidget, event.getPath());
    for (ITreeExpansionListener listener : fTreeExpansionListeners)
    {
      listener.treeExpanded(patchedEvent);
    }
  }

  public void valueChanged(TreeSelectionEvent event)
  {
    if (fTreeSelectionListeners.isEmpty())
    {
      return;
    }

    final TreePath[] paths = event.getPaths();
    // The selection event is rebuilt from parallel arrays, so each path's added flag is copied;
    // e.g. paths [p0, p1] with p1 deselected give [true, false].
    boolean[] addedStates = new boolean[paths.length];
    for (int i = 0; i < paths.length; i++)
    {
      addedStates[i] = event.isAddedPath(paths[i]);
    }
    
    TreeSelectionEvent patchedEvent = new TreeSelectionEvent(fSubstitutedWidget, paths, addedStates);
    for (ITreeSelectionListener listener : fTreeSelectionListeners)
    {
      listener.valueChanged(patchedEvent);
    }
  }

  public void addTreeSelectionListener(ITreeSelectionListener listener)
  {
    // Checked before adding so the reflective attach happens only on the transition from zero to
    // one listener.
    if (fTreeSelectionListeners.isEmpty())
    {
      invoke(fSubstitutedWidget, "addTreeSelectionListener", this);
    }
    fTreeSelectionListeners.add(listener);
  }

  public void removeTreeSelectionListener(ITreeSelectionListener listener)
  {
    fTreeSelectionListeners.remove(listener);
    // Detaches when the list ends up empty, including when the removed listener was never
    // registered.
    if (fTreeSelectionListeners.isEmpty())
    {
      invoke(fSubstitutedWidget, "removeTreeSelectionListener", this);
    }
  }

  public void addTreeExpansionListener(ITreeExpansionListener listener)
  {
    if (fTreeExpansionListeners.isEmpty())
    {
      invoke(fSubstitutedWidget, "addTreeExpansionListener", this);
    }
    fTreeExpansionListeners.add(listener);
  }

  public void removeTreeExpansionListener(ITreeExpansionListener listener)
  {
    fTreeExpansionListeners.remove(listener);
    if (fTreeExpansionListeners.isEmpty())
    {
      invoke(fSubstitutedWidget, "removeTreeExpansionListener", this);
    }
  }

  public void valueChanged(ListSelectionEvent event)
  {
    if (fListSelectionListeners.isEmpty())
    {
      return;
    }
    
    // The relayed event is built from the first and last index only.
    ListSelectionEvent patchedEvent =
            new ListSelectionEvent(fSubstitutedWidget, event.getFirstIndex(),
                                   event.getLastIndex());
    for (IListSelectionListener listener : fListSelectionListeners)
    {
      listener.valueChanged(patchedEvent);
    }
  }

  public void addListSelectionListener(IListSelectionListener listener)
  {
    if (fListSelectionListeners.isEmpty())
    {
      // A table tree registers list selection on itself, other widgets on their selection model.
      if (fSubstitutedWidget instanceof ULCTableTree)
      {
        invoke(fSubstitutedWidget, "addListSelectionListener", this);
      }
      else
      {
        Object selectionModel = getSelectionModelOfSubstitute();
        if (selectionModel == null)
        {
          // Without a selection model the listener is not recorded at all and will receive no list
          // selection events.
          return;
        }
        invoke(selectionModel, "addListSelectionListener", this);
      }
    }
    fListSelectionListeners.add(listener);
  }

  public void removeListSelectionListener(IListSelectionListener listener)
  {
    fListSelectionListeners.remove(listener);

    if (fListSelectionListeners.isEmpty())
    {
      if (fSubstitutedWidget instanceof ULCTableTree)
      {
        invoke(fSubstitutedWidget, "removeListSelectionListener", this);
      }
      else
      {
        Object selectionModel = getSelectionModelOfSubstitute();
        if (selectionModel != null)
        {
          invoke(selectionModel, "removeListSelectionListener", this);
        }
      }
    }
  }

  /**
   * Calls a public getSelectionModel by reflection; any failure, including a missing method, is
   * logged and yields null.
   */
  private Object getSelectionModelOfSubstitute()
  {
    Class<? extends ULCComponent> substituteClass = fSubstitutedWidget.getClass();
    try
    {
      Method m = substituteClass.getMethod("getSelectionModel", NO_PARAMS);
      return m.invoke(fSubstitutedWidget, NO_ARGS);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not invoke method <getSelectionModel> on <" + substituteClass.getName() + ">", ex);
      return null;
    }
  }

  /**
   * Calls the first public method with the given name that accepts the listener; a failing
   * overload is logged and the next one with that name is tried, and false means none succeeded,
   * which the callers ignore.
   */
  private boolean invoke(Object targetObject, String methodName,
                         Object listener)
  {
    Class<? extends Object> targetClass = targetObject.getClass();
    for (Method method : targetClass.getMethods())
    {
      if (method.getName().equals(methodName))
      {
        try
        {
          method.invoke(targetObject, listener);
          return true;
        }
        catch (Exception ex)
        {
          LOGGER.error("Could not invoke method <"+methodName+"> on <" + targetClass.getName() + ">", ex);
        }
      }
    }
    
    return false;
  }
}
