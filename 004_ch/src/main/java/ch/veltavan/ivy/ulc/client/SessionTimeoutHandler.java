/*
 * Ends the session after a span without user activity, counted in one-second timer ticks. When the
 * session-timeout-time property is set, a key event dispatcher and a timer that samples the
 * pointer every second reset or advance a shared idle counter, counting only activity in the last
 * active window or the active modal dialog it owns. When the counter reaches the timeout, a
 * message is shown and the frame stops the application.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.richdialog.client.RichApplicationLauncher;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JOptionPane;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.math.NumberUtils;

public class SessionTimeoutHandler
{
  /**
   * Idle seconds, static and so shared by all handlers.
   */
  private static AtomicLong fWaitingTime = new AtomicLong();
  /**
   * Static too: the window set through any handler decides for all of them whose activity counts;
   * setting it also resets the counter.
   */
  private static Window fLastActiveWindow = null;
  private long fSessionTimeout;
  private Point fPreviousLocation;
  private UIYFrame fUiFrame;
  private AtomicBoolean fIsShowingDialog = new AtomicBoolean(false);
  
  public SessionTimeoutHandler(UIYFrame uiFrame)
  {
    fUiFrame = uiFrame;
    // Without this property no dispatcher or timer starts; a value that isn't a number becomes 0
    // through NumberUtils.toLong.
    String strSessionTimeout = System.getProperty("session-timeout-time");
    if (strSessionTimeout != null)
    {
      fSessionTimeout = NumberUtils.toLong(strSessionTimeout);
      fPreviousLocation = getCurrentMouseLocation();
      handleForKeyboardTyping();
      handleForMouseMoving();
    }
  }

  public void setLastActiveWindow(Window window)
  {
    fLastActiveWindow = window;
    resetTimer();
  }
  
  private void resetTimer()
  {
    fWaitingTime.set(0);
  }
  
  private void handleForKeyboardTyping()
  {
    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    kfm.addKeyEventDispatcher(new KeyEventDispatcher()
    {
      @Override
      public boolean dispatchKeyEvent(KeyEvent e)
      {
        if (isLastActiveWindow(kfm.getActiveWindow()) || doesLastActiveWindowOwnTheActiveModalDialog()) 
        {
          resetTimer();
        }
        // Returning false lets the key event go on to its target; the dispatcher only observes.
        return false;
      }
    });
  }

  private void handleForMouseMoving()
  {
    // Runs at once, then every 1000 ms on the timer's own thread; ticks count only while this
    // frame's window is the last active one, so a timeout of 300 is about five minutes idle.
    new Timer().schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        if (isLastActiveWindow(fUiFrame.getBasicWindow()))
        {
          checkToShowTimeoutMessage();
          checkToResetTimeout();
        }
      }
    }, 0, 1000);
  }
  
  private void checkToShowTimeoutMessage()
  {
    // The flag stays set while the message is open and the application stops, so a check in that
    // time doesn't show a second message.
    if (fSessionTimeout <= fWaitingTime.get() && !fIsShowingDialog.get())
    {
      fIsShowingDialog.set(true);
      showTimeOutMessage();
      fUiFrame.stopApplication();
      fIsShowingDialog.set(false);
    }
  }
  
  private void showTimeOutMessage()
  {
    String timeoutDescription = System.getProperty("session-timeout-description");
    String alternativeWay = System.getProperty("session-timeout-alternative");
    
    // True per BooleanUtils.toBoolean, which also accepts yes and on, shows the message in the
    // browser at the server base URI; otherwise a message dialog opens on the frame.
    if (BooleanUtils.toBoolean(alternativeWay))
    {
      String serverString = RichApplicationLauncher.getServerBaseUri().toASCIIString();
      fUiFrame.showTimeOutMessageInBrowser(serverString, timeoutDescription);
    }
    else
    {
      JOptionPane.showMessageDialog(
        fUiFrame.getBasicFrame(), timeoutDescription, "Session time out", JOptionPane.INFORMATION_MESSAGE
      );
    }
  }
  
  private void checkToResetTimeout()
  {
    Point currentMouseLoc = getCurrentMouseLocation();
    boolean mouseIsNotMoving = currentMouseLoc.equals(fPreviousLocation);
    // A still pointer, or a move outside the last active window and its owned modal dialog, counts
    // as an idle second; only a move inside them resets.
    if (mouseIsNotMoving)
    {
      fWaitingTime.incrementAndGet();
    }
    else 
    {
      if (isMouseMovingInside(currentMouseLoc))
      {
        resetTimer();
      }
      else
      {
        fWaitingTime.incrementAndGet();
      }
      fPreviousLocation = currentMouseLoc;
    }
  }
  
  private Point getCurrentMouseLocation() 
  {
    PointerInfo pointerInfo = MouseInfo.getPointerInfo();
    if (pointerInfo == null)
    {
      return new Point(0, 0);
    }
    return pointerInfo.getLocation();
  }
  
  private boolean isMouseMovingInside(Point mousePoint)
  {
    if (mousePoint == null || fLastActiveWindow == null)
    {
      return false;
    }
    return isMouseMovingInActivatingWindowArea(mousePoint) ||
           isMouseMovingInModalDialog(mousePoint);
  }
  
  private boolean isMouseMovingInActivatingWindowArea(Point mousePoint)
  {
    return fLastActiveWindow.getBounds().contains(mousePoint) && fLastActiveWindow.isActive();
  }
  
  private boolean isMouseMovingInModalDialog(Point mousePoint)
  {
    Window modal = getActiveModalDialog();
    if (modal != null)
    {
      return doesLastActiveWindowOwnTheActiveModalDialog() && modal.getBounds().contains(mousePoint);
    }
    return false;
  }
  
  private boolean isLastActiveWindow(Window window)
  {
    if (fLastActiveWindow != null)
    {
    return fLastActiveWindow.equals(window);
    }
    return false;
  }
  
  private boolean doesLastActiveWindowOwnTheActiveModalDialog()
  {
    UIYDialog.IvyBasicDialog activeModal = getActiveModalDialog();
    return activeModal != null && isLastActiveWindow(activeModal.getAncestorWindow());
  }
  
  private UIYDialog.IvyBasicDialog getActiveModalDialog()
  {
    Window[] wins = Window.getWindows();
    for (Window win : wins) {
      if (win instanceof UIYDialog.IvyBasicDialog && ((UIYDialog.IvyBasicDialog)win).isModal() && win.isActive())
      {
        return (UIYDialog.IvyBasicDialog) win;
      }
    }
    return null;  
  }
}
