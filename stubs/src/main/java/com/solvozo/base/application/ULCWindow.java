// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.List;

import com.solvozo.base.application.event.IWindowListener;
import com.solvozo.base.application.event.WindowEvent;

/** A window: owner and owned windows, title, visibility, close operation and window listeners. */
public class ULCWindow extends ULCRootPane
{
  private static final long serialVersionUID = 1L;

  public static final int DO_NOTHING_ON_CLOSE = 0;
  public static final int HIDE_ON_CLOSE = 1;
  public static final int DISPOSE_ON_CLOSE = 2;
  public static final int TERMINATE_ON_CLOSE = 3;

  private final ULCWindow owner;
  private final List<ULCWindow> ownedWindows = new ArrayList<>();
  private String title;
  private boolean resizable = true;
  private int defaultCloseOperation = HIDE_ON_CLOSE;
  private boolean disposed;
  /** calls made before the client half exists (e.g. pack of a window that is configured before it is shown) */
  private final List<Object[]> callsBeforeUpload = new ArrayList<>();

  public ULCWindow()
  {
    this(null, null);
  }

  public ULCWindow(ULCWindow owner, String title)
  {
    this.owner = owner;
    this.title = title;
    if (owner != null)
    {
      owner.ownedWindows.add(this);
    }
    super.setVisible(false);
  }

  public ULCWindow getOwner()
  {
    return owner;
  }

  public ULCWindow[] getOwnedWindows()
  {
    return ownedWindows.toArray(new ULCWindow[0]);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("title", title);
    callsBeforeUpload.forEach(call -> invokeUI((String) call[0], (Object[]) call[1]));
    callsBeforeUpload.clear();
  }

  private void invokeUIOnceUploaded(String methodName, Object[] arguments)
  {
    if (isUploaded())
    {
      invokeUI(methodName, arguments);
    }
    else
    {
      callsBeforeUpload.add(new Object[] {methodName, arguments});
    }
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    String old = this.title;
    this.title = title;
    setStateUI("title", old, title);
  }

  public boolean isResizable()
  {
    return resizable;
  }

  public void setResizable(boolean resizable)
  {
    boolean old = this.resizable;
    this.resizable = resizable;
    setStateUI("resizable", old, resizable);
  }

  public int getDefaultCloseOperation()
  {
    return defaultCloseOperation;
  }

  public void setDefaultCloseOperation(int operation)
  {
    int old = defaultCloseOperation;
    defaultCloseOperation = operation;
    setStateUI("defaultCloseOperation", old, operation);
  }

  /** showing a window uploads it to the client */
  @Override
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      upload();
    }
    super.setVisible(visible);
  }

  public void toFront()
  {
    invokeUI("toFront");
  }

  /** asks the client to size the window to its preferred size */
  public void pack()
  {
    invokeUIOnceUploaded("pack", new Object[0]);
  }

  public void setLocationRelativeTo(ULCComponent component)
  {
    invokeUIOnceUploaded("setLocationRelativeTo", new Object[] {component});
  }

  public boolean isDisposed()
  {
    return disposed;
  }

  /** hides the window and releases it and its owned windows */
  public void dispose()
  {
    for (ULCWindow window : getOwnedWindows())
    {
      window.dispose();
    }
    setVisible(false);
    disposed = true;
    if (owner != null)
    {
      owner.ownedWindows.remove(this);
    }
    invokeUI("dispose");
    markCollectable();
  }

  public void addWindowListener(IWindowListener listener)
  {
    addListener(IWindowListener.class, listener);
  }

  public void removeWindowListener(IWindowListener listener)
  {
    removeListener(IWindowListener.class, listener);
  }

  /** the user wants to close the window: the listeners are told, then the close operation is done */
  protected void handleWindowClosing()
  {
    WindowEvent event = new WindowEvent(this);
    distributeToListeners(IWindowListener.class, l -> l.windowClosing(event));
    switch (defaultCloseOperation)
    {
      case HIDE_ON_CLOSE -> setVisible(false);
      case DISPOSE_ON_CLOSE -> dispose();
      case TERMINATE_ON_CLOSE -> ApplicationContext.terminate();
      default -> {
        // nothing to do
      }
    }
  }

  /** dispatches the requests of the client half of a window */
  public static class ULCWindowDispatcher extends ULCComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    public ULCWindowDispatcher(ULCWindow window)
    {
      super(window);
    }

    public final void windowClosing()
    {
      ((ULCWindow) getComponent()).handleWindowClosing();
    }
  }

  @Override
  protected com.solvozo.base.server.IDispatcher createDispatcher()
  {
    return new ULCWindowDispatcher(this);
  }
}
