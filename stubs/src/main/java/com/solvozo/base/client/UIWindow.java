// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Client half of a window: closing is sent to the server, which decides what happens. */
public class UIWindow extends UIContainer
{
  public Window getBasicWindow()
  {
    return (Window) getBasicObject();
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicWindow().addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent event)
      {
        if (getSession() != null)
        {
          getSession().flushDirtyData();
        }
        invokeULC("windowClosing", new Object[0]);
      }
    });
  }

  public void setLocationRelativeTo(java.awt.Component component)
  {
    getBasicWindow().setLocationRelativeTo(component);
  }

  public void setSize(java.awt.Dimension size)
  {
    getBasicWindow().setSize(size);
  }

  public void setLocation(java.awt.Point location)
  {
    getBasicWindow().setLocation(location);
  }

  /** the button that the enter key presses in this window */
  public void setDefaultButton(UIButton button)
  {
    javax.swing.JRootPane rootPane = ((javax.swing.RootPaneContainer) getBasicWindow()).getRootPane();
    rootPane.setDefaultButton(button == null ? null : (javax.swing.JButton) button.getBasicObject());
  }

  public void pack()
  {
    getBasicWindow().pack();
  }

  public void toFront()
  {
    getBasicWindow().toFront();
  }

  @Override
  public void dispose()
  {
    getBasicWindow().dispose();
    super.dispose();
  }
}
