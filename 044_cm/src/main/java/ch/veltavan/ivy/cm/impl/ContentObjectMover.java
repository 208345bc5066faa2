/*
 * Moves a content object by copying it to a new URI and then deleting the original. Old and new
 * objects sit inside a CmsBulkChange while their values are copied and each child is moved
 * recursively under the new URI. A target without a leading slash is taken as a new name beside
 * the current object.
 */
package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.bulk.CmsBulkChange;

import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class ContentObjectMover
{

  private final ContentObject contentObject;

  public ContentObjectMover(ContentObject contentObject)
  {
    this.contentObject = contentObject;
  }

  /**
   * Lets checked exceptions, such as those from closing the bulk change, pass without being
   * declared.
   */
  @SneakyThrows
  public ContentObject move(String newUriOrNewName)
  {
    String uri = calculateCmsUri(newUriOrNewName);
    // Only URIs strictly below the object are rejected here; the trailing slash keeps a sibling
    // like /a/bc allowed when moving /a/b.
    if (Strings.CS.startsWith(uri, contentObject.uri() + "/"))
    {
      throw new IllegalArgumentException("Cannot move " + contentObject.uri() + " into its own subtree: " + uri);
    }

    var cms = contentObject.cms();
    // The new node is created from the root, so uri must be the full path.
    var newContentObject = ContentObjectCopier.copy(cms.root(), contentObject, uri);

    try (var bulk = new CmsBulkChange(List.of(contentObject, newContentObject)))
    {
      for (var oldValue : contentObject.values())
      {
        var newValue = newContentObject.value().get(oldValue.locale());
        new ContentObjectValueCopier(oldValue).copy(newValue);
      }
      for (var contentObjectChild : contentObject.children())
      {
        // Each child builds its own nested bulk change and its new URI lies under uri.
        new ContentObjectMover(contentObjectChild).move(uri + "/" + contentObjectChild.name());
      }
      // Deletion comes last, after values and children exist at the new location.
      contentObject.delete();
    }
    return newContentObject;
  }

  private String calculateCmsUri(String newUriOrNewName)
  {
    if (Strings.CS.startsWith(newUriOrNewName, "/"))
    {
      return newUriOrNewName; // newUriOrNewName is already an URI
    }
    else
    {
      // For object /a/b and name "c" this yields "/a/c".
      return StringUtils.substringBeforeLast(contentObject.uri(), "/")
              + "/"
              + newUriOrNewName;
    }
  }

}
