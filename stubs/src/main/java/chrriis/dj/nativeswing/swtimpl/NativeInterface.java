// Stand-in for a native Swing web-browser library (outside code that no registry serves); written from the callers in this tree.
package chrriis.dj.nativeswing.swtimpl;

/**
 * The connection to the native side. This stand-in has no native side: opening only marks the interface as
 * open, and the event pump runs (blocks the calling thread) until the interface is closed, as the real pump
 * does; the client ends by exiting when its last session stops.
 */
public final class NativeInterface
{
  private static volatile boolean open;
  private static final Object LOCK = new Object();

  private NativeInterface()
  {
  }

  public static void open()
  {
    open = true;
  }

  public static boolean isOpen()
  {
    return open;
  }

  public static void close()
  {
    synchronized (LOCK)
    {
      open = false;
      LOCK.notifyAll();
    }
  }

  /** runs the native events while the interface is open; without a native side there are none to run */
  public static void runEventPump()
  {
    synchronized (LOCK)
    {
      while (open)
      {
        try
        {
          LOCK.wait();
        }
        catch (InterruptedException ex)
        {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
}
