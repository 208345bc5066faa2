package ch.veltavan.awt.swt;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;

/**
 * Work that must run on the SWT display (UI) thread. Subclasses implement {@link #run()}; callers
 * hand it to the display with {@link #asyncExec()} or {@link #syncExec()}. The static helpers do the
 * same for a plain {@link Runnable}.
 */
public abstract class SwtRunnable implements Runnable
{
  private final Display display;

  /**
   * Runs on the default display.
   */
  public SwtRunnable()
  {
    this(null);
  }

  /**
   * Runs on the given display (the default display if <code>null</code>).
   */
  public SwtRunnable(Display display)
  {
    this.display = display;
  }

  /**
   * Runs this later on the display thread and returns at once.
   */
  public void asyncExec()
  {
    getDisplay(display).asyncExec(this);
  }

  /**
   * Runs this on the display thread and waits until it has run.
   */
  public void syncExec()
  {
    getDisplay(display).syncExec(this);
  }

  /**
   * Runs the work on the display thread and waits until it has run.
   */
  public static void execSync(Runnable runnable)
  {
    getDisplay(null).syncExec(runnable);
  }

  /**
   * Runs the work later on the display thread and returns at once.
   */
  public static void execAsync(Runnable runnable)
  {
    getDisplay(null).asyncExec(runnable);
  }

  /**
   * Runs the work later on the display thread and returns at once.
   */
  public static void executeAsyncOnUiThread(Runnable runnable)
  {
    execAsync(runnable);
  }

  /**
   * Runs the work at once if the caller is on the display thread, otherwise later on the display
   * thread.
   */
  public static void execNowOrAsync(Runnable runnable)
  {
    Display current = Display.getCurrent();
    if (current != null)
    {
      runnable.run();
    }
    else
    {
      execAsync(runnable);
    }
  }

  /**
   * Computes a value on the display thread, waits for it and returns it.
   */
  public static <T> T getSync(Supplier<T> supplier)
  {
    AtomicReference<T> result = new AtomicReference<>();
    execSync(() -> result.set(supplier.get()));
    return result.get();
  }

  private static Display getDisplay(Display display)
  {
    if (display != null && !display.isDisposed())
    {
      return display;
    }
    return Display.getDefault();
  }
}
