package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCProxy;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Services of the client of a rich dialog that the server asks for.
 */
public final class ClientUtil
{
  private static final Logger LOGGER = Logger.getLogger(ClientUtil.class.getName());

  private ClientUtil()
  {
  }

  /**
   * Copies the text to the clipboard of the client of the current session. The client tells
   * whether it succeeded; a failure is logged.
   */
  public static void copyToClipboard(String text)
  {
    ClipboardAccessor accessor = new ClipboardAccessor();
    accessor.upload();
    accessor.copy(text);
  }

  /**
   * Server half of the clipboard access of the client (client: UIVClipboardAccessor).
   */
  private static class ClipboardAccessor extends ULCProxy
  {
    private static final long serialVersionUID = 1L;

    void copy(String text)
    {
      invokeUI("copyContentToClipboard", new Object[] {text});
    }

    @Override
    protected String typeString()
    {
      return "ch.veltavan.ulc.vwidget.client.UIVClipboardAccessor";
    }

    @Override
    protected com.solvozo.base.server.IDispatcher createDispatcher()
    {
      return new ClipboardAccessorDispatcher(this);
    }
  }

  /**
   * Takes the result the client reports.
   */
  public static class ClipboardAccessorDispatcher extends ULCProxy.ULCProxyDispatcher
  {
    private static final long serialVersionUID = 1L;

    ClipboardAccessorDispatcher(ULCProxy proxy)
    {
      super(proxy);
    }

    public void accessClipboardSuccess()
    {
      getProxy().markCollectable();
    }

    public void accessClipboardFailed(String message)
    {
      LOGGER.log(Level.WARNING, message);
      getProxy().markCollectable();
    }
  }
}
