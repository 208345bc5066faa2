package ch.veltavan.ulc.vwidget.common;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Class to handle copy/paste of simple objects like {@link String} to/from clipboard. This class does not
 * support a rolling hierarchy for copy or paste. It is
 * intended as a simple copy/paste utility to support standard "Strg-c" and "Strg-v" functionality.
 */
public final class SystemClipboard
{
  /**
   * Offers no flavors at all, so placing it on the clipboard leaves nothing to paste.
   */
  private static final Transferable EMPTY = new Transferable()
  {
    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
      return new DataFlavor[0];
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
      throw new UnsupportedFlavorException(flavor);
    }
  };

  private SystemClipboard()
  {
    // Thrown so that even reflective instantiation fails; the class is used only through its
    // static methods.
    throw new AssertionError();
  }

  /**
   * Gets the content of the clipboard as {@link String}, if the clipboard currently contains textual data.
   * 
   * @return the clipboard contents as String, or null if no contents were found.
   */
  public static String asString()
  {
    // The cast holds because stringFlavor always transfers a String.
    return (String) getClipboard(DataFlavor.stringFlavor);
  }

  /**
   * Copies the given String into the clipboard for pasting. In case the string should be copied is null,
   * {@link #clear()} will be called.
   * 
   * @param text to copy into clipboard
   */
  public static void copy(String text)
  {
    if (text == null)
    {
      clear();
    }
    else
    {
      // A null owner means no notification when another application takes over the clipboard.
      setContents(new StringSelection(text), null);
    }
  }

  /**
   * @return the underlying systems clipboard
   */
  public static Clipboard clipboard()
  {
    return Toolkit.getDefaultToolkit().getSystemClipboard();
  }

  /**
   * Removes any contents from the clipboard.
   */
  public static void clear()
  {
    try
    {
      setContents(EMPTY, null);
    }
    catch (IllegalStateException ex)
    {
      // clipboard currently unavailable
    }
  }

  /**
   * Returns null for an empty clipboard, an unsupported flavor, or a transfer failure, so callers
   * only need a null check.
   */
  public static Object getClipboard(DataFlavor flavor)
  {
    Transferable clipboardContents = getContents(null);
    if (clipboardContents == null)
    {
      return null;
    }
    try
    {
      if (!clipboardContents.isDataFlavorSupported(flavor))
      {
        return null;
      }
      return clipboardContents.getTransferData(flavor);
    }
    catch (UnsupportedFlavorException | IOException ex)
    {
      return null;
    }
  }

  public static Transferable getContents(Object requestor)
  {
    return clipboard().getContents(requestor);
  }

  public static void setContents(Transferable contents, ClipboardOwner owner)
  {
    clipboard().setContents(contents, owner);
  }

}
