/*
 * Copies the URI of the single selected content object to the system clipboard as plain text, in
 * one of three formats. Each CopyMode bundles a MessageFormat pattern with the menu label, tooltip
 * and icon, and the action reads all four from the mode given at construction. run fills the
 * pattern with the object's URI, writes the result through a short-lived SWT Clipboard and then
 * disposes that clipboard.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.ContentAction;
import ch.veltavan.swt.icons.IconFactory;

import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;

public class CopyContentObjectUriAction extends ContentAction
{
  private final CopyMode fCopyMode;

  /**
   * The private constructor means these three constants are the only modes there are.
   */
  public static final class CopyMode
  {

    /**
     * {0} is replaced by the URI, so a URI of /Labels/Title is copied as /Labels/Title here and as
     * ivy.cms.co("/Labels/Title") in the IvyScript mode.
     */
    public static final CopyMode URI =
            new CopyMode("{0}",
                    "Copy URI",
                    "Copy this content object's URI",
                    (Image) IconFactory.get().getCopy(Size.SIZE_16));

    public static final CopyMode URI_AS_IVYSCRIPT =
            new CopyMode("ivy.cms.co(\"{0}\")",
                    "Copy URI as IvyScript",
                    "Copy this content object's URI as IvyScript to the clipboard",
                    (Image) IconFactory.get().getCopy(Size.SIZE_16));

    public static final CopyMode URI_AS_IVYSCRIPT_MACRO =
            new CopyMode("<%=ivy.cms.co(\"{0}\")%>",
                    "Copy URI as IvyScript macro",
                    "Copy this content object's URI as IvyScript macro to the clipboard",
                    (Image) IconFactory.get().getCopy(Size.SIZE_16));

    private final String fText;
    private final String fFormat;
    private final String fDescription;
    private final Image fImage;

    private CopyMode(String format, String text, String description, Image image)
    {
      this.fFormat = format;
      this.fText = text;
      this.fDescription = description;
      this.fImage = image;
    }
  }

  public CopyContentObjectUriAction(CmsTreeCoActionManager manager, CopyMode copyMode)
  {
    super(manager);
    this.fCopyMode = copyMode;
  }

  @Override
  public String getText()
  {
    return fCopyMode.fText;
  }

  @Override
  public String getToolTipText()
  {
    return fCopyMode.fDescription;
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    return ImageDescriptor.createFromImage(fCopyMode.fImage);
  }

  @Override
  public void run()
  {
    ContentObject targetObject = contentObject();
    if (targetObject != null)
    {
      // None of the patterns contains a single quote, which MessageFormat would treat as an
      // escape, so every pattern keeps its quotes and brackets literally.
      String uri = MessageFormat.format(fCopyMode.fFormat, targetObject.uri());
      Clipboard clipboard = new Clipboard(null); //NOSONAR
      try
      {
        clipboard.setContents(new String[] {uri},
                new Transfer[] {TextTransfer.getInstance()});
      }
      finally
      {
        // The finally block releases the native clipboard handle even when setContents throws.
        clipboard.dispose();
      }
    }
  }

  @Override
  public boolean isPermitted()
  {
    // Short-circuiting means contentObject() is only read when exactly one object is selected; the
    // root, whose URI is "/", is excluded.
    if (isSingleSelect() && !"/".equals(contentObject().uri()))
    {
      return true;
    }
    return false;
  }

}
