/*
 * Builds, once and eagerly, the icons for the content management tree and hands them out by
 * content object or by fixed key. The constructor fills two maps: cos, keyed by "folder",
 * "string", "default" or a lower-case file extension, and others, keyed by fixed names, with
 * several of the latter shrunk to section-title height. getCoIcon turns a content object into a
 * cos key through getCoTypeKey, and getIconByKey reads others directly. Images come from the
 * shared IconFactory and from the CoImageFactory of the calling thread's display, so creating
 * SINGLETON also triggers those loads.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.swt.icons.IconFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Provider for cm related icons.
 */
public final class CmIconFactory implements ICmIconFactory<Image>
{
  public final static CmIconFactory SINGLETON = new CmIconFactory();
  /**
   * Package-visible so CmIconCache can ask for the unknown icon through getIconByKey.
   */
  static final String ICONKEY_UNKNOWN = "unknown";
  private static final String ICONKEY_ERROR = "error";
  private final static String ICONKEY_DELETE = "delete";
  private final static String ICONKEY_CREATE = "create";
  private final static String ICONKEY_ADD = "add";
  private final static String ICONKEY_IMPORT = "import";
  private final static String ICONKEY_EXPORT = "export";
  private final static String ICONKEY_INFO = "info";

  /**
   * Target height in pixels for the icons passed through scaleImage, which are smaller than the
   * 16-pixel originals.
   */
  private static final int SECTION_TITLE_HEIGHT = 10;

  private static final String DEFAULT_KEY = "default";
  private static final String FOLDER_KEY = "folder";
  private static final String STRING_KEY = "string";
  
  /**
   * Content object icons; several keys share one Image instance, for example gif, png, jpeg and
   * svg.
   */
  private final Map<String, Image> cos = new HashMap<String, Image>();
  /**
   * Icons that are not tied to a content object, looked up by key through getIconByKey.
   */
  private final Map<String, Image> others = new HashMap<String, Image>();

  private CmIconFactory()
  {
    super();
    cos.put(FOLDER_KEY, (Image) IconFactory.get().getFolderClosed(Size.SIZE_16));    
    cos.put(DEFAULT_KEY, (Image) IconFactory.get().getDocumentPlain(Size.SIZE_16));
    cos.put(STRING_KEY, (Image) IconFactory.get().getPostItNote(Size.SIZE_16));

    cos.put("txt", (Image) IconFactory.get().getDocumentText(Size.SIZE_16));

    cos.put("gif", (Image) IconFactory.get().getImageGeneral(Size.SIZE_16));
    cos.put("png", (Image) IconFactory.get().getImageGeneral(Size.SIZE_16));
    cos.put("jpeg", (Image) IconFactory.get().getImageGeneral(Size.SIZE_16));
    cos.put("svg", (Image) IconFactory.get().getImageGeneral(Size.SIZE_16));

    cos.put("table", (Image) IconFactory.get().getTable(Size.SIZE_16));

    cos.put("css", (Image) IconFactory.get().getGears(Size.SIZE_16));
    cos.put("jsp", (Image) IconFactory.get().getJavaClassFile(Size.SIZE_16));

    cos.put("audio", (Image) IconFactory.get().getDocumentMusic(Size.SIZE_16));
    cos.put("mp3", (Image) IconFactory.get().getDocumentMusic(Size.SIZE_16));
    cos.put("wav", (Image) IconFactory.get().getDocumentMusic(Size.SIZE_16));

    cos.put("dvi", (Image) IconFactory.get().getVideo(Size.SIZE_16));
    cos.put("avi", (Image) IconFactory.get().getVideo(Size.SIZE_16));
    cos.put("quicktime", (Image) IconFactory.get().getVideo(Size.SIZE_16));
    cos.put("mpeg", (Image) IconFactory.get().getVideo(Size.SIZE_16));

    cos.put("xml", (Image) IconFactory.get().getXml(Size.SIZE_16));
    cos.put("html", (Image) IconFactory.get().getHtmlPage(Size.SIZE_16));

    // These types have no matching IconFactory icon, so they are loaded from the bundled PNG files
    // of CoImageFactory.
    cos.put("flash", CoImageFactory.get().getSwf16());
    cos.put("word", CoImageFactory.get().getDoc16());
    cos.put("excel", CoImageFactory.get().getXls16());
    cos.put("powerpoint", CoImageFactory.get().getPpt16());
    cos.put("pdf", CoImageFactory.get().getPdf16());
    cos.put("zip", CoImageFactory.get().getZip16());
    cos.put("rtf", CoImageFactory.get().getRtf16());

    others.put(ICONKEY_ERROR, (Image) IconFactory.get().getError(Size.SIZE_16));
    others.put(ICONKEY_UNKNOWN, (Image) IconFactory.get().getUnknown(Size.SIZE_16));
    others.put("cms", (Image) IconFactory.get().getDatacontainer(Size.SIZE_16));
    // The scaled copy is a new Image drawn from the original, so this map holds an image the
    // factory created itself rather than the shared one.
    others.put(ICONKEY_ADD, scaleImage((Image) IconFactory.get().getAdd(Size.SIZE_16), SECTION_TITLE_HEIGHT));
    others.put(ICONKEY_CREATE, (Image) IconFactory.get().getCreateElement(Size.SIZE_16));
    others.put(ICONKEY_DELETE, scaleImage((Image) IconFactory.get().getDelete(Size.SIZE_16), SECTION_TITLE_HEIGHT));
    others.put(ICONKEY_IMPORT,
            scaleImage((Image) IconFactory.get().getArrowDownGreen(Size.SIZE_16), SECTION_TITLE_HEIGHT));
    others.put(ICONKEY_EXPORT,
            scaleImage((Image) IconFactory.get().getArrowUpBlue(Size.SIZE_16), SECTION_TITLE_HEIGHT));
    others.put(ICONKEY_INFO, scaleImage((Image) IconFactory.get().getInfo(Size.SIZE_16), SECTION_TITLE_HEIGHT));
  }

  /**
   * Keeps the aspect ratio by fixing the height and deriving the width: a 16x16 icon with
   * maxHeight 10 gives scale 1.0 and a 10x10 result, and a 32x16 image gives scale 2.0 and 20x10.
   */
  private static Image scaleImage(Image image, int maxHeight)
  {
    // scale image to the maximum height with keeping its aspect ratio
    float scale = (float) image.getBounds().width / image.getBounds().height;
    // The floor of 1 keeps very tall images from getting a zero width, which SWT rejects when
    // creating an Image; for example, 1x200 gives 0.05 * 10, truncated to 0, then raised to 1.
    int scaledWidth = Math.max(1, (int) (maxHeight * scale));
    return scaleImage(image, scaledWidth, maxHeight);
  }

  /**
   * Creates a blank image of the target size on the default display and stretches the whole source
   * onto it.
   */
  private static Image scaleImage(Image image, int newWidth, int newHeight)
  {
    // scale image without keeping its aspect ratio
    Image scaled = new Image(Display.getDefault(), newWidth, newHeight);
    GC gc = new GC(scaled);
    gc.setAntialias(SWT.ON);
    // High interpolation with antialiasing smooths the downscaled pixels instead of picking
    // nearest neighbours.
    gc.setInterpolation(SWT.HIGH);
    gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, newWidth, newHeight);
    // The GC is released right after drawing, while the scaled Image is returned and lives on in
    // the map.
    gc.dispose();
    return scaled;
  }

  @Override
  public Image getCmsIcon()
  {
    return others.get("cms");
  }

  public Image getIconByKey(String iconKey)
  {
    return others.get(iconKey);
  }

  @Override
  public Image getUnknownIcon()
  {
    return getIconByKey(ICONKEY_UNKNOWN);
  }

  @Override
  public Image getAccessFailureIcon()
  {
    return getIconByKey(ICONKEY_ERROR);
  }
  
  /**
   * A null key, which occurs when a file object has no extension, gives the error icon; a key with
   * no map entry, such as "jpg" or "docx", falls back to the plain document icon.
   */
  @Override
  public Image getCoIcon(ContentObject co)
  {
    String iconKey = getCoTypeKey(co);
    if (iconKey == null)
    {
      return getAccessFailureIcon();
    }
    Image icon = cos.get(iconKey);
    if (icon != null)
    {
      return icon;
    }
    return cos.get(DEFAULT_KEY);
  }
  
  
  /**
   * Folder and string types win over any extension; otherwise the extension is lower-cased, so
   * "PNG" and "png" match the same entry, and a null extension stays null.
   */
  private String getCoTypeKey(ContentObject co)
  {
    if (co.meta().contentObjectType() == ContentObjectType.FOLDER)
    {
      return FOLDER_KEY;
    }
    if (co.meta().contentObjectType() == ContentObjectType.STRING)
    {
      return STRING_KEY;
    }
    return StringUtils.lowerCase(co.meta().fileExtension());
  }

}
