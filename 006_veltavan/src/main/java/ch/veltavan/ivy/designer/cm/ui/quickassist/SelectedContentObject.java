/*
 * Immutable holder of a content object's path and whether it can be downloaded; the second
 * constructor takes both from a ContentObject, where only FILE-typed objects count as
 * downloadable.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;

public final class SelectedContentObject
{
  private final String path;
  private final boolean isDownloadable;

  public SelectedContentObject(String path, boolean isDownloadable)
  {
    this.path = path;
    this.isDownloadable = isDownloadable;
  }

  public SelectedContentObject(ContentObject co)
  {
    this(co.uri(), co.meta().contentObjectType() == ContentObjectType.FILE);
  }

  public String path()
  {
    return path;
  }

  public boolean isDownloadable()
  {
    return isDownloadable;
  }

}
