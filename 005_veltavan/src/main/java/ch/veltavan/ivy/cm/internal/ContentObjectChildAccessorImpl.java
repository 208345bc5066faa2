/*
 * Looks up and creates children of one content object by appending a name to its uri and asking
 * the owning CMS. Creation validates each slash-separated name segment and refuses an existing
 * object of another type. It then builds the new object, creates a folder on disk only for folder
 * children and resets file caches, and finally publishes a CREATED event.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.api.API;
import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectChildAccessor;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class ContentObjectChildAccessorImpl implements ContentObjectChildAccessor {

  private final ContentObjectImpl co;

  public ContentObjectChildAccessorImpl(ContentObjectImpl co) {
    this.co = co;
  }

  @Override
  public Optional<ContentObject> get(String name) {
    // Appending "/" only when missing avoids "//" under the root: "/" plus "a" gives "/a", and
    // "/a" plus "b" gives "/a/b".
    var currentUri = Strings.CS.appendIfMissing(co.uri(), "/");
    return co.cms().get(currentUri + name);
  }

  @Override
  public boolean exists(String name) {
    return get(name).isPresent();
  }

  @Override
  public ContentObject string(String name) {
    return child(name, ContentObjectType.STRING, "");
  }

  @Override
  public ContentObject folder(String name) {
    return child(name, ContentObjectType.FOLDER, "");
  }

  @Override
  public ContentObject file(String name, String fileExtension) {
    return child(name, ContentObjectType.FILE, fileExtension);
  }

  private ContentObject child(String childName, ContentObjectType storeType, String fileExtension) {
    API.checkParameterNotNull(storeType, "type");

    // StringUtils.split drops empty segments, so leading, trailing or doubled slashes are not
    // checked as empty names.
    for (String part : StringUtils.split(childName, "/")) {
      FormatCheckMessage message = CommonFormats.CONTENTOBJECT_NAME.getValidationMessage(part);
      if (message.isError()) {
        throw new IllegalArgumentException(message.toString());
      }
    }

    var cms = co.cms();
    var newUri = Strings.CS.appendIfMissing(co.uri(), "/") + Strings.CS.removeStart(childName, "/");
    var existingObject = cms.get(newUri).orElse(null);
    // An existing object of the same type is not an error; a new object for that uri is still
    // built and a CREATED event still fires.
    if (existingObject != null) {
      var existingType = existingObject.meta().contentObjectType();
      if (existingType != storeType) {
        throw new ContentManagementException("Content object " + newUri + " already exists but different type " + existingType + ".");
      }
    }
    ContentObjectImpl newContentObject = ContentObjectImpl.create().cms(cms).uri(newUri)
            .type(storeType).fileExtension(fileExtension).toContentObject();

    if (ContentObjectType.FOLDER == storeType) {
      var uriToCreate = newUri;
      if (newUri.isEmpty()) {
        uriToCreate = "/";
      }
      FolderResource folder = cms.rootFolder().folder(uriToCreate);
      folder.create();

      // Resets the file store, and on an application CMS notifies the cluster, so later lookups
      // see the new folder; string and file children are only built and announced here.
      cms.invalidateFiles();
    }
    cms.event(new ContentManagementEvent(newContentObject, ContentManagementEvent.Kind.CREATED));
    return newContentObject;
  }
}
