/*
 * Static clipboard shared by the content actions for copy and paste: it holds either one copied
 * value or a list of copied content objects, and each set replaces whatever was held before.
 */
package ch.veltavan.ivy.designer.cm.ui.actions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class CMSClipboard
{
  private static List<Object> clipboard = new ArrayList<>();

  private static void clear()
  {
    clipboard.clear();
  }

  private CMSClipboard()
  {
  }

  public static List<Object> getClipboard()
  {
    return clipboard;
  }

  public static void set(ContentObjectValue entity)
  {
    clear();
    clipboard.add(entity);
  }

  public static void set(List<ContentObject> entities)
  {
    clear();
    // Replaces the field with a fresh list of the given objects, so later changes to the caller's
    // list do not reach the clipboard.
    clipboard = entities.stream().map(Object.class::cast).collect(Collectors.toList());
  }

  public static boolean isSingleCopy()
  {
    if (clipboard.size() == 1)
    {
      return true;
    }
    return false;
  }

  public static boolean isEmpty()
  {
    return clipboard.isEmpty();
  }

  public static Object getFirstCopied()
  {
    if (isEmpty())
    {
      return null;
    }
    return clipboard.get(0);
  }
  public static boolean isCopyingCov()
  {
    return getFirstCopied() instanceof ContentObjectValue;
  }
}
