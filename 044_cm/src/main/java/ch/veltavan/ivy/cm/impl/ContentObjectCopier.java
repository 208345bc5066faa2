/*
 * Recursively copies a content object tree under a target container. The tree is first guarded
 * against being copied into itself, and a free child name is proposed. A node of the same type is
 * created, each locale value is copied into it, and then every child is copied with the new node
 * as its container. Each child's copier proposes its own name among the new node's children.
 */
package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectChildAccessor;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;

import org.apache.commons.lang3.StringUtils;

/**
 * Copies an existing ContentObject into a new ContentObject
 * 
 */
public class ContentObjectCopier
{
  private final ContentObject sourceObject;

  public ContentObjectCopier(ContentObject sourceObject)
  {
    this.sourceObject = sourceObject;
  }

  public ContentObject copy(ContentObject targetObject)
  {
    // Both URIs get a trailing slash so siblings sharing a prefix are not confused: source /a/b
    // with target /a/b/c gives "/a/b/c/", which starts with "/a/b/" and is rejected, while target
    // /a/bc is allowed.
    if ((targetObject.uri() + "/").startsWith(sourceObject.uri() + "/"))
    {
      throw new ContentManagementException("Endless recursion copy: Copying a content object tree onto itself is not permitted.");
    }
    String newName = propose(targetObject);
    ContentObject newObject = copy(targetObject, sourceObject, newName);

    for (ContentObjectValue sourceValue : sourceObject.values())
    {
      // The new object's value for the same locale receives the source content.
      ContentObjectValue copy = newObject.value().get(sourceValue.locale());
      new ContentObjectValueCopier(sourceValue).copy(copy);
    }

    for (ContentObject sourceChild : sourceObject.children())
    {
      new ContentObjectCopier(sourceChild).copy(newObject);
    }

    return newObject;
  }

  /**
   * @param container
   * @param copy
   * @param uri
   * @return a new content object
   */
  public static ContentObject copy(ContentObject container, ContentObject copy, String uri)
  {
    ContentObjectChildAccessor child = container.child();
    ContentObjectType type = copy.meta().contentObjectType();
    // Folder and string types get matching children; every other type is created as a file
    // carrying the source's file extension.
    if (type == ContentObjectType.FOLDER)
    {
      return child.folder(uri);
    }
    if (type == ContentObjectType.STRING)
    {
      return child.string(uri);
    }
    return child.file(uri, copy.meta().fileExtension());
  }

  private String propose(ContentObject targetObject)
  {
    // A null source name becomes the empty string.
    String initName = StringUtils.defaultString(sourceObject.name());
    String copyName = initName;

    int counter = 1;
    // Counters are appended without a separator: for name "x" with "x" and "x1" taken, the loop
    // tries "x1", then returns "x2".
    while (targetObject.child().exists(copyName))
    {
      copyName = initName + counter;
      ++counter;
    }

    return copyName;
  }
}
