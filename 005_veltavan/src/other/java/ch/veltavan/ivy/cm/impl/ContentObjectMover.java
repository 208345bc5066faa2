/*
 * Moves a content object by copying it to the target uri, copying each locale value across, moving
 * each child recursively beneath the new uri and deleting the original, all inside one bulk change
 * over the old and new objects.
 */
package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.bulk.CmsBulkChange;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class ContentObjectMover {

  private final ContentObject contentObject;

  public ContentObjectMover(ContentObject contentObject) {
    this.contentObject = contentObject;
  }

  public ContentObject move(String newUriOrNewName) {
    var uri = calculateCmsUri(newUriOrNewName);
    // A target inside the object's own tree is refused, so moving "/a" to "/a/b" throws; "/ab" is
    // still allowed because of the trailing slash.
    if (Strings.CS.startsWith(uri, contentObject.uri() + "/")) {
      throw new IllegalArgumentException("Cannot move " + contentObject.uri() + " into its own subtree: " + uri);
    }
    ContentManagementSystem cms = contentObject.cms();

    var newContentObject = ContentObjectCopier.copy(cms.root(), contentObject, uri);
    try (var change = new CmsBulkChange(List.of(contentObject, newContentObject))) {
      for (ContentObjectValue oldValue : contentObject.values()) {
        var newValue = newContentObject.value().get(oldValue.locale());
        new ContentObjectValueCopier(oldValue).copy(newValue);
      }
      for (var contentObjectChild : contentObject.children()) {
        new ContentObjectMover(contentObjectChild).move(uri+"/"+contentObjectChild.name());
      }
      contentObject.delete();
    }
    return newContentObject;
  }

  private String calculateCmsUri(String newUriOrNewName) {
    if (Strings.CS.startsWith(newUriOrNewName, "/")) {
      return newUriOrNewName;
    }
    else {
      // A plain name renames in place: "/a/b" with "c" becomes "/a/c".
      return StringUtils.substringBeforeLast(contentObject.uri(), "/")+"/"+newUriOrNewName;
    }
  }

}
