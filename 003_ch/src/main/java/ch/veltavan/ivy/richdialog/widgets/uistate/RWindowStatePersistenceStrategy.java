/*
 * Saves and restores a dialog window's maximized state, normal location and size, and the display
 * it sits on, in a per-user widget store. Only components accepted by
 * isComponentResponsibleForStoringWindowState take part. On restore, display rectangles are read
 * from client system properties and the display holding the stored normal bounds is found. The
 * window is then placed back either normally or maximized; a window whose saved position lies on
 * no listed display is only un-maximized. restoreState fills the fields that the location, size
 * and display helpers read, so those helpers give valid results only after it has run.
 */
package ch.veltavan.ivy.richdialog.widgets.uistate;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.uistate.IComponentStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.ulc.server.ULCYFrame;

import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCFrame;
import com.solvozo.base.application.ULCRootPane;
import com.solvozo.base.application.ULCTabbedPane;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Point;

import java.awt.Frame;
import java.awt.Rectangle;

public class RWindowStatePersistenceStrategy implements IComponentStatePersistenceStrategy {
  private static final String WINDOW_MAXIMIZED = "window_maximized";
  private static final String WINDOW_MAXIMIZED_X = "window_maximized_x";
  private static final String WINDOW_MAXIMIZED_Y = "window_maximized_y";
  private static final String WINDOW_SIZE_HEIGHT = "window_size_height";
  private static final String WINDOW_SIZE_WIDTH = "window_size_width";
  private static final String WINDOW_LOCATION_X = "window_location_x";
  private static final String WINDOW_LOCATION_Y = "window_location_y";
  /**
   * Both are refreshed on each restoreState call; currentDisplayBound starts as the whole screen
   * at the origin and is replaced by the display chosen for the window.
   */
  private Rectangle[] displaysBounds;
  private Rectangle currentDisplayBound;

  /**
   * Store of the current restore call, read by getLocation and getSize; storeState does not set
   * it.
   */
  private IRichDialogUserContextWidgetStore fWidgetStore;

  /**
   * Declares every ULCContainer as handled; storeState and restoreState then act only on
   * components that isComponentResponsibleForStoringWindowState accepts.
   */
  @Override
  public Class<ULCContainer> getComponentClass() {
    return ULCContainer.class;
  }

  public void restoreState(ULCComponent component, IRichDialogUserContextWidgetStore widgetStore) {
    if (isComponentResponsibleForStoringWindowState(component)) {
      // storeState writes the maximized flag on every store, so its absence means no window state
      // was stored and the frame is left as it is.
      if (!widgetStore.hasSetting(WINDOW_MAXIMIZED)) {
        return;
      }
      fWidgetStore = widgetStore;
      displaysBounds = getAllDisplaysBound();
      currentDisplayBound = new Rectangle(0, 0, ClientContext.getScreenWidth(), ClientContext.getScreenHeight());
      ULCRootPane ulcRootPane = RichDialogUtil.getUlcRootPane(component);
      // Without a saved normal location and size only the maximized state is restored.
      if (!widgetStore.hasSetting(WINDOW_LOCATION_X) || !widgetStore.hasSetting(WINDOW_LOCATION_Y)
              || !widgetStore.hasSetting(WINDOW_SIZE_WIDTH) || !widgetStore.hasSetting(WINDOW_SIZE_HEIGHT)) {
        setMaximized(ulcRootPane, widgetStore.getBooleanSetting(WINDOW_MAXIMIZED));
        return;
      }
      // -1 here means that neither top corner of the stored normal bounds lies on any listed
      // display.
      int displayNumber = findDisplayIndexContainsWindow(getWindowBound(), displaysBounds);

      if (widgetStore.getBooleanSetting(WINDOW_MAXIMIZED)) {
        restoreMaximized(ulcRootPane, displayNumber);
      } else {
        restoreNotMaximized(ulcRootPane, displayNumber);
      }
    }
  }

  private void restoreNotMaximized(ULCRootPane ulcRootPane, int displayNumber) {
    // Location and size are applied only when the stored bounds lie on a listed display, after the
    // maximized bit has been cleared.
    if (displayNumber >= 0) {
      currentDisplayBound = displaysBounds[displayNumber];
      setMaximized(ulcRootPane, Boolean.valueOf(false));

      // Move away first when the stored location is the origin
      if (getLocation().getX() == 0d && getLocation().getY() == 0d) {
        ulcRootPane.setLocation(1, 0);
      }

      ulcRootPane.setLocation(getLocation().getX(), getLocation().getY());
      restoreSize(ulcRootPane, getSize().width, getSize().height);

    } else {
      // The saved bounds lie on no listed display, so only the maximized bit is cleared and the
      // current location and size stay.
      setMaximized(ulcRootPane, Boolean.valueOf(false));
    }
  }

  private void restoreMaximized(ULCRootPane ulcRootPane, int displayNumber) {
    Integer maximizedX = fWidgetStore.getIntegerSetting(WINDOW_MAXIMIZED_X);
    Integer maximizedY = fWidgetStore.getIntegerSetting(WINDOW_MAXIMIZED_Y);
    // A 1x1 probe placed 8 pixels right of and below the stored maximized location selects the
    // display the window was maximized on.
    Rectangle windowMaxBound = new Rectangle(maximizedX.intValue() + 8, maximizedY.intValue() + 8, 1, 1);
    int maximizedDisplayNumber = findDisplayIndexContainsWindow(windowMaxBound, displaysBounds);

    if (ulcRootPane instanceof ULCFrame) {
      ULCFrame window = (ULCFrame) ulcRootPane;
      // Only a frame whose extended state is exactly MAXIMIZED_BOTH is reset to NORMAL here, so
      // the location and size below are set on an un-maximized frame.
      if (window.getExtendedState() == Frame.MAXIMIZED_BOTH) {
        window.setExtendedState(Frame.NORMAL);
      }
    }

    if (maximizedDisplayNumber >= 0) {
      currentDisplayBound = displaysBounds[maximizedDisplayNumber];

      // On the same display the stored normal location is reused; otherwise the normal-size window
      // is centred on the maximized display.
      if (displayNumber == maximizedDisplayNumber) {
        // Move away first when the stored location is the origin
        if (getLocation().getX() == 0d && getLocation().getY() == 0d) {
          ulcRootPane.setLocation(1, 0);
        }

        ulcRootPane.setLocation(getLocation().getX(), getLocation().getY());
      } else {
        // Example: display (1920, 0, 1280, 1024) and stored size 800x600 give centerX =
        // (1280-800)/2+1920 = 2160 and centerY = (1024-600)/2+0 = 212.
        int centerX = (currentDisplayBound.width - getSize().width) / 2 + currentDisplayBound.x;
        int centerY = (currentDisplayBound.height - getSize().height) / 2 + currentDisplayBound.y;
        ulcRootPane.setLocation(centerX, centerY);
      }
    }

    // The normal size is set before maximizing again, even when the maximized position matched no
    // display.
    restoreSize(ulcRootPane, getSize().width, getSize().height);
    setMaximized(ulcRootPane, Boolean.valueOf(true));
  }

  private void restoreSize(ULCRootPane ulcRootPane, Integer width, Integer height) {
    ulcRootPane.setSize(width, height);
  }

  private Rectangle getWindowBound() {
    Point location = getLocation();
    // getSize returns a rectangle at the origin that is used only for its width and height.
    Rectangle size = getSize();
    return new Rectangle(location.getX(), location.getY(), size.width, size.height);
  }

  private Point getLocation() {
    Integer locationX = fWidgetStore.getIntegerSetting(WINDOW_LOCATION_X);
    Integer locationY = fWidgetStore.getIntegerSetting(WINDOW_LOCATION_Y);
    return new Point(locationX, locationY);
  }

  private Rectangle getSize() {
    Integer sizeHeight = fWidgetStore.getIntegerSetting(WINDOW_SIZE_HEIGHT);
    Integer sizeWidth = fWidgetStore.getIntegerSetting(WINDOW_SIZE_WIDTH);
    return new Rectangle(0, 0, sizeWidth.intValue(), sizeHeight.intValue());
  }

  private Rectangle[] getAllDisplaysBound() {
    // Each display property holds "x,y,width,height"; for example "1920,0,1280,1024" becomes
    // Rectangle(1920, 0, 1280, 1024).
    int numOfDisplay = Integer.parseInt(com.solvozo.base.application.ClientContext.getSystemProperty("ivy.config.display.number"));
    Rectangle[] displaysBound = new Rectangle[numOfDisplay];
    for (int i = 0; i < numOfDisplay; i++) {
      String[] rec = com.solvozo.base.application.ClientContext.getSystemProperty("ivy.config.display." + i).split(",");
      displaysBound[i] = new Rectangle(Integer.parseInt(rec[0]), Integer.parseInt(rec[1]), Integer.parseInt(rec[2]),
              Integer.parseInt(rec[3]));
    }
    return displaysBound;
  }

  /**
   * Returns the first display whose rectangle contains the window's top-left or top-right corner.
   * Rectangle.contains excludes the right and bottom edges, so with displays (0,0,1920,1080) and
   * (1920,0,1280,1024) a window at x=1900 with width 200 maps to 0, and one at x=1920 maps to 1.
   */
  private static int findDisplayIndexContainsWindow(Rectangle windowBound, Rectangle[] displayBounds) {
    for (int index = 0; index < displayBounds.length; index++) {
      java.awt.Point topLeft = new java.awt.Point(windowBound.x, windowBound.y);
      java.awt.Point topRight = new java.awt.Point(windowBound.x + windowBound.width, windowBound.y);
      if (displayBounds[index].contains(topLeft) || displayBounds[index].contains(topRight)) {
        return index;
      }
    }
    return -1;
  }

  public void storeState(ULCComponent component, IRichDialogUserContextWidgetStore widgetStore) {
    if (isComponentResponsibleForStoringWindowState(component)) {

      ULCRootPane ulcRootPane = RichDialogUtil.getUlcRootPane(component);
      if (ulcRootPane == null) {
        return;
      }

      if (isMaximized(ulcRootPane)) {
        widgetStore.setBooleanSetting(WINDOW_MAXIMIZED, true);
        // While maximized, the frame's current location is kept separately as the maximized
        // position, which restore uses to pick the display.
        Point maxLocation = ulcRootPane.getLocation();
        widgetStore.setIntegerSetting(WINDOW_MAXIMIZED_X, maxLocation.getX());
        widgetStore.setIntegerSetting(WINDOW_MAXIMIZED_Y, maxLocation.getY());

        // Only a ULCYFrame reports the bounds it had before maximizing. For other frames the
        // normal location and size keys are not written here, and if they are absent restoreState
        // restores only the maximized flag.
        if (ulcRootPane instanceof ULCYFrame) {
          ULCYFrame richAppFrame = (ULCYFrame) ulcRootPane;
          Point windowLocationBeforeMaximization = richAppFrame.getWindowLocationBeforeMaximization();
          Dimension sizeBeforeMaximization = richAppFrame.getSizeBeforeMaximization();
          if (windowLocationBeforeMaximization != null) {
            widgetStore.setIntegerSetting(WINDOW_LOCATION_X, windowLocationBeforeMaximization.getX());
            widgetStore.setIntegerSetting(WINDOW_LOCATION_Y, windowLocationBeforeMaximization.getY());
          }
          if (sizeBeforeMaximization != null) {
            widgetStore.setIntegerSetting(WINDOW_SIZE_WIDTH, sizeBeforeMaximization.getWidth());
            widgetStore.setIntegerSetting(WINDOW_SIZE_HEIGHT, sizeBeforeMaximization.getHeight());
          }
        }
      } else {
        widgetStore.setBooleanSetting(WINDOW_MAXIMIZED, false);

        Dimension size = ulcRootPane.getSize();
        widgetStore.setIntegerSetting(WINDOW_SIZE_WIDTH, size.getWidth());
        widgetStore.setIntegerSetting(WINDOW_SIZE_HEIGHT, size.getHeight());

        Point location = ulcRootPane.getLocation();
        widgetStore.setIntegerSetting(WINDOW_LOCATION_X, location.getX());
        widgetStore.setIntegerSetting(WINDOW_LOCATION_Y, location.getY());
      }
    }
  }

  private boolean isComponentResponsibleForStoringWindowState(ULCComponent component) {
    // With an IPanelDisplay root, only a direct child of that root qualifies. Without one, only
    // the root panel itself qualifies.
    ULCComponent rootPanel = RichDialogUtil.getRootPanel(component);
    if (rootPanel instanceof IPanelDisplay) {
      if (rootPanel.equals(component.getParent())) {
        if (!(rootPanel instanceof ULCTabbedPane)) {
          return true;
        } else {
          // For a tabbed root only the component in the first tab qualifies.
          if (((ULCTabbedPane) rootPanel).getComponentAt(0) == component) {
            return true;
          } else {
            return false;
          }
        }
      } else {
        return false;
      }
    } else {
      if (rootPanel == component) {
        return true;
      } else {
        return false;
      }
    }
  }

  private void setMaximized(ULCRootPane ulcRootPane, boolean maximized) {
    if (ulcRootPane instanceof ULCFrame) {
      ULCFrame window = (ULCFrame) ulcRootPane;
      // Adds MAXIMIZED_BOTH only when none of its bits is set and subtracts it only when some are
      // set, so repeated calls with the same flag change nothing.
      if ((window.getExtendedState() & Frame.MAXIMIZED_BOTH) == 0 && maximized) {
        window.setExtendedState(window.getExtendedState() + Frame.MAXIMIZED_BOTH);
      } else if ((window.getExtendedState() & Frame.MAXIMIZED_BOTH) > 0 && !maximized) {
        window.setExtendedState(window.getExtendedState() - Frame.MAXIMIZED_BOTH);
      }
    }
  }

  private boolean isMaximized(ULCRootPane ulcRootPane) {
    if (ulcRootPane instanceof ULCFrame) {
      ULCFrame window = (ULCFrame) ulcRootPane;
      // Either maximized bit counts as maximized; panes that are not ULCFrame instances always
      // count as not maximized.
      if ((window.getExtendedState() & Frame.MAXIMIZED_BOTH) > 0) {
        return true;
      }
    }
    return false;
  }
}
