package ch.veltavan.ivy.designer.webeditor.editors.ge;

import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

import netscape.javascript.JSObject;

/**
 * Java-bridge between the Java- & Javascript-side.<br/>
 * When this instance is added to the {@link JSObject} (see {@link WebEngine#executeScript(String)}), every public
 * method is available in the browser executing Javascript.
 * 
 */
public class JsJavaBridge
{
  /**
   * The namespace under which this instance can be accessed in the browser
   */
  public static final String JS_NAMESPACE = "java";

  private Map<Integer, Timer> fTimeoutMap = new Hashtable<Integer, Timer>();
  private int fTimeoutIdCounter = 0;

  /**
   * Schedules a one-time execution of a {@link TimerTask} executing the callback.
   * 
   * @param callback the callback-function
   * @param timeout the timeout before callback should be executed
   * @return an ID which can be used in {@link #clearTimeout(int)}
   * @see WindowTimers#setTimeout(callback, timeout, ...args)
   */
  public int setTimeout(final JSObject callback, int timeout)
  {
    // With a null callback or a negative timeout, nothing is scheduled and Integer.MIN_VALUE is
    // returned.
    if (callback == null || timeout < 0)
    {
      return Integer.MIN_VALUE;
    }
    return setTimeoutInJava(callback, timeout);
  }

  /**
   * Cancels the scheduled {@link TimerTask}
   * 
   * @param id
   * @see WindowTimers#clearTimeout(int)
   */
  public void clearTimeout(int id)
  {
    // Unknown ids and ids that have already fired are ignored.
    Timer timer = fTimeoutMap.get(id);
    if (timer != null)
    {
      timer.cancel();
      fTimeoutMap.remove(id);
    }
  }

  /**
   * {@link #setTimeout(JSObject, int)} in pure java
   * @param callback the callback-function
   * @param timeout the timeout before callback should be executed
   * @return an ID which can be used in {@link #clearTimeout(int)}
   */
  private int setTimeoutInJava(final JSObject callback, int timeout)
  {
    // Each timeout gets its own Timer, so cancel stops only this one.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        // The callback is handed to the JavaFX application thread, where the JSObject is used.
        Platform.runLater(new Runnable()
        {
          @Override
          public void run()
          {
            callback.call("apply");
          }
        });
        // The entry is removed by value because the id is not known here. The Hashtable is shared
        // between the timer thread and its callers.
        fTimeoutMap.values().remove(timer);
        timer.cancel();
      }
    }, timeout);
    fTimeoutMap.put(fTimeoutIdCounter, timer);
    // Ids come from a post-increment, so the first call returns 0, then 1, and so on.
    return fTimeoutIdCounter++;
  }
}
