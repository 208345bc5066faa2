/*
 * Packs dragged tree elements into a nested Anything structure and reads them back on the drop
 * side. createTransfer stores one entry per input object under the "dragTransferData" key;
 * getElementsFromTransfer returns those entries in order, and the getCmsData accessors pull single
 * values out of an entry's "cmsData" map. Both sides agree on keys only through the private Key
 * enum.
 */
package ch.veltavan.ivy.guiComponents.swt;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreePath;

public class AnythingTransferDataUtils
{
  /**
   * Each constant's string is the map key that is written and read, so changing a string makes
   * transfers built with the old key unreadable by these getters.
   */
  private static enum Key
  {
    DRAG_TRANSFER_DATA("dragTransferData"),
    CMS_DATA("cmsData"),
    CMS_DATA_REF("ref"),
    CMS_DATA_TYPE("type"),
    CMS_DATA_ISIMAGE("isImage");

    private final String name;

    private Key(String name)
    {
      this.name = name;
    }

    @Override
    public String toString()
    {
      return this.name;
    }
  }

  public static Anything createTransfer(Object[] transferData)
  {
    Anything root = new Anything();

    Anything dragTransferData = new Anything();
    for(Object data : transferData)
    {
      // Every object gets an entry, even an empty one, so entry positions line up with the
      // positions in the input array.
      Anything entry = createSimpleTransferData(data);
      dragTransferData.append(entry);
    }

    put(root, Key.DRAG_TRANSFER_DATA, dragTransferData);
    return root;
  }

  public static Anything[] getElementsFromTransfer(Anything transfer)
  {
    List<Anything> elements = new ArrayList<>();
    Anything simpleTransferData = get(transfer, Key.DRAG_TRANSFER_DATA);
    for(Anything simpleData : simpleTransferData.elements())
    {
      elements.add(simpleData);
    }
    return elements.toArray(new Anything[elements.size()]);
  }

  public static Anything getFirstElementFromTransfer(Anything transfer)
  {
    Anything[] elements = getElementsFromTransfer(transfer);
    // Null signals a transfer with no entries.
    return elements.length > 0 ? elements[0] : null;
  }

  private static Anything createSimpleTransferData(Object data)
  {
    Anything root = new Anything();
    // Only a TreePath ending in a ContentObject carries CMS data; any other object yields an empty
    // Anything.
    if(data instanceof TreePath && ((TreePath)data).getLastSegment() instanceof ContentObject)
    {
      Anything contentObjectData = createCmsTransferData((TreePath)data);
      put(root, Key.CMS_DATA, contentObjectData);
    }
    return root;
  }

  private static Anything createCmsTransferData(TreePath path)
  {
    ContentObject co = (ContentObject)path.getLastSegment();
    String ref = co.uri();
    String type = co.meta().contentObjectType().name();
    // isImage holds when the MIME type derived from the file extension starts with image/, e.g. a
    // png extension mapped to image/png; it is stored as the string true or false.
    boolean isImage = MimeTypeEvaluator.ofFileExtension(co.meta().fileExtension()).startsWith("image/");

    Anything root = new Anything();
    put(root, Key.CMS_DATA_REF, ref);
    put(root, Key.CMS_DATA_TYPE, type);
    put(root, Key.CMS_DATA_ISIMAGE, String.valueOf(isImage));
    return root;
  }

  private static void put(Anything root, Key key, Anything data)
  {
    root.put(key.toString(), data);
  }

  private static void put(Anything anything, Key key, String data)
  {
    anything.put(key.toString(), data);
  }

  private static Anything get(Anything anything, Key key)
  {
    return anything.get(key.toString());
  }

  public static Anything getCmsDataRef(Anything element)
  {
    Anything data = element.safeGet(Key.CMS_DATA.toString());
    return get(data, Key.CMS_DATA_REF);
  }

  public static Anything getCmsDataType(Anything element)
  {
    Anything data = element.safeGet(Key.CMS_DATA.toString());
    return get(data, Key.CMS_DATA_TYPE);
  }

  public static Anything getCmsDataIsImage(Anything element)
  {
    Anything data = element.safeGet(Key.CMS_DATA.toString());
    return get(data, Key.CMS_DATA_ISIMAGE);
  }
}
