package ch.veltavan.ivy.designer.webeditor.editors.ge.executors;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * The class tests all conditions to raise an event for the page stable state
 */
public class BodyStableStateValidator extends Thread
{
  /**
   * The body size must stay unchanged for more than this many milliseconds before the page counts
   * as stable.
   */
  static final int SIZE_CHANGING_TIME_THRESHOLD = 400;

  /**
   * Upper limit for polling; if the size never settles within 2000 ms, the loop ends and no
   * listener is called.
   */
  private static final int MAX_WAITING_TIME = 2000;
  private static final Logger LOGGER = Logger.getLogger(BodyStableStateValidator.class);

  private int lastBodyWidth = -1;
  private int lastBodyHeight = 0;
  /**
   * Starts unset, so the first stability window is counted from the first body measurement.
   */
  private volatile long lastBodySizeChanged = Long.MAX_VALUE;

  private WebEngine fWebEngine;
  private List<IBodyStableListener> fListeners = new ArrayList<>();

  /**
   * Constructor
   * 
   * @param webEngine
   * @param listener
   */
  public BodyStableStateValidator(WebEngine webEngine, IBodyStableListener listener)
  {
    fWebEngine = webEngine;
    fListeners.addAll(Arrays.asList(listener));
  }

  /**
   * Constructor
   * 
   * @param webEngine - the current webkit engine of GEF Editor
   * @param listeners - the list of the processors to process the stable page
   */
  public BodyStableStateValidator(WebEngine webEngine, List<IBodyStableListener> listeners)
  {
    fWebEngine = webEngine;
    this.fListeners.addAll(listeners);
  }
  
  @Override
  public void run()
  {
    long startTime = System.currentTimeMillis();
    while (System.currentTimeMillis() - startTime < MAX_WAITING_TIME)
    {
      // The measurement is only posted to the FX thread, so the check below may still see the
      // previous measurement; the 50 ms sleep gives it time to run.
      computeBodySize();
      sleep(50);

      if (isBodySizeStable())
      {
        Platform.runLater(new java.lang.Runnable() 
        {
          @Override
          public void run() 
          {
            // The document may have been unloaded by the time this runs on the FX thread; then
            // listeners are skipped.
            if (fWebEngine.getDocument() != null)
            {
              fireStableEvent();
            }
          }
        });
        break;
      }
    }
  }

  /**
   * Get size of the BODY element
   */
  protected void computeBodySize() 
  {
    Platform.runLater(new java.lang.Runnable() 
    {
      @Override
      public void run() 
      {
        try
        {
          if (!isBodyAvailable())
          {
            // A missing body counts as a size change, so stability can only start once the body
            // exists.
            lastBodySizeChanged = System.currentTimeMillis();
            return;
          }
          
          // use Number to handle both Integer and Double return types
          int width = ((Number) fWebEngine.executeScript("document.body.clientWidth")).intValue();
          int height = ((Number) fWebEngine.executeScript("document.body.clientHeight")).intValue();
          // The width starts at -1, so the first measurement always counts as a change and
          // starts the window.
          if (width != lastBodyWidth || height != lastBodyHeight)
          {
            lastBodyWidth = width;
            lastBodyHeight = height;
            lastBodySizeChanged = System.currentTimeMillis();
          }
        }
        catch (JSException e)
        {
          LOGGER.error("Cannot get body size", e);
        }
      }
    });
  }

  /**
   * Checks that the body size is stable in the period.
   * 
   * @return - true if the body is stable
   */
  protected boolean isBodySizeStable()
  {
    if (System.currentTimeMillis() - lastBodySizeChanged > SIZE_CHANGING_TIME_THRESHOLD)
    {
      return true;
    }
    return false;
  }
  
  /**
   * sleep the thread in specified time
   * 
   * @param time - time to suspend the thread
   */
  protected void sleep(int time)
  {
    try
    {
      Thread.sleep(time);
    }
    catch (InterruptedException e)
    {
      // An interrupt does not stop polling; the loop carries on until the page is stable or the
      // time limit is reached.
      LOGGER.error("Sleep failed", e);
    }
  }
 
  /**
   * Checks whether the document and its body are available.
   * 
   *  @return boolean
   */
  boolean isBodyAvailable()
  {
    JSObject document = JSObjectOperator.getDocument(fWebEngine);
    if(document == null)
    {
      return false;
    }
    if(document.getMember("body") == null)
    {
      return false;
    }
    return true;
  }
  
  /**
   * notify the all listeners that the editor is stable.
   */
  private void fireStableEvent()
  {
    for(IBodyStableListener listener : fListeners)
    {
      listener.onStable(fWebEngine);
    }
  }

  @Override
  protected void finalize() throws Throwable
  {
    fListeners.clear();
    fListeners = null;
    fWebEngine = null;
    super.finalize();
  }
}
