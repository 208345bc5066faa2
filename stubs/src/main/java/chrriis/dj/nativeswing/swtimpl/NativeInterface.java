// Stand-in for a native Swing web-browser library (outside code that no registry serves); written from the callers in this tree.
package chrriis.dj.nativeswing.swtimpl;

/**
 * The connection to the native side. This stand-in has no native side: opening only marks the interface as
 * open, and the event pump returns at once.
 */
public final class NativeInterface
{
  private static volatile boolean open;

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
    open = false;
  }

  /** runs the native events; nothing to run without a native side */
  public static void runEventPump()
  {
  }
}
