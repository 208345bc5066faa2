/*
 * Builds an in-memory index of the CMS folder tree in the constructor by recursively visiting
 * every resource, and afterwards only answers lookups. Each folder becomes a FOLDER content object
 * and each file a FILE object whose URI drops the locale suffix and extension. Files for several
 * locales therefore share one content object, each adding one value and one last-modified time
 * keyed by locale. Files named cms*.yaml are skipped; StringStore reads those.
 */
package ch.veltavan.ivy.cm.internal.store.file;

import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.ivy.cm.internal.ContentObjectImpl;
import ch.veltavan.ivy.cm.internal.ContentObjectValueImpl;
import ch.veltavan.ivy.cm.internal.store.LocaleHelper;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class FileStoreCache
{
  private final ContentManagementSystemImpl cms;
  /**
   * URI to content object; a file object replaces a folder object with the same URI.
   */
  private final Map<String, ContentObject> cos = new ConcurrentHashMap<>();
  /**
   * Parent URI to its children keyed by child URI, so entries with the same URI collapse to one.
   */
  private final Map<String, Map<String, ContentObject>> children = new ConcurrentHashMap<>();
  /**
   * URI to one value per locale file found.
   */
  private final Map<String, List<ContentObjectValue>> values = new ConcurrentHashMap<>();
  /**
   * URI to last-modified time keyed by LocaleHelper.toString of the locale; the root locale uses
   * the empty string.
   */
  private final Map<String, Map<String, Instant>> files = new ConcurrentHashMap<>();

  public FileStoreCache(ContentManagementSystemImpl cms) {
    this.cms = cms;
    FolderResource root = cms.rootFolder();
    readChildren(root);
  }

  public ContentObject co(String uri) {
    return cos.get(uri);
  }

  public List<ContentObject> children(String uri) {
    Map<String, ContentObject> childs = children.get(uri);
    if (childs == null) {
      return List.of();
    }
    // Order follows HashMap iteration, not file system order.
    return childs.values().stream().toList();
  }

  private void readChildren(FolderResource folder) {
    String parentUri = parentUri(folder);
    folder.resources().forEach(resource -> readChild(parentUri, resource));
  }

  private String parentUri(FolderResource folder) {
    String parentUri = folder.path().toString();
    parentUri = Strings.CS.prependIfMissing(parentUri, "/");
    // A folder path cms/Images becomes /cms/Images, then /Images; the path cms itself becomes the
    // empty string and then /.
    parentUri = Strings.CS.removeStart(parentUri, "/cms");
    return Strings.CS.prependIfMissing(parentUri, "/");
  }

  private void readChild(String parentUri, Resource resource) {
    ContentObject co = readContentObject(cms, resource, parentUri);
    if (co == null) {
      return;
    }
    ContentObject existingCo = cos.get(co.uri());
    // A file object wins over a folder with the same URI whatever the visiting order, while among
    // files the first one kept stays.
    if (existingCo == null || existingCo.meta().contentObjectType() == ContentObjectType.FOLDER) {
      cos.put(co.uri(), co);
    }

    Map<String, ContentObject> childs =
        children.computeIfAbsent(parentUri, key -> new HashMap<>());
    // Unlike cos, the children map keeps whichever object with this URI was visited last.
    childs.put(co.uri(), co);

    if (resource instanceof FolderResource subFolder) {
      readChildren(subFolder);
    }
    else if (resource instanceof FileResource file) {
      // logo_en.png and logo_de.png both land on /Images/logo and add two values.
      var covs = values.computeIfAbsent(co.uri(), key -> new ArrayList<>());
      ContentObjectValue cov = toValue(co, file);
      covs.add(cov);
      var fs = files.computeIfAbsent(co.uri(), key -> new HashMap<>());
      // Keyed in the same form timestamp() computes, so both sides must use LocaleHelper.toString.
      fs.put(LocaleHelper.toString(cov.locale()), file.lastModifiedTime());
    }
  }

  public List<ContentObjectValue> values(String uri) {
    return values.getOrDefault(uri, List.of());
  }

  private ContentObjectValue toValue(ContentObject co, Resource member) {
    Locale locale = LocaleHelper.toLocale(member);
    return ContentObjectValueImpl.create()
        .contentObject(co)
        .locale(locale)
        .toContentObjectValue();
  }

  public Instant timestamp(String uri, Locale locale) {
    var file = files.get(uri);
    if (file == null) {
      // Folders and unknown URIs have no recorded file times.
      return null;
    }
    var lang = LocaleHelper.toString(locale);
    return file.get(lang);
  }

  private static ContentObject readContentObject(IContentManagementSystem cms, Resource resource,
      String parentUri) {
    try {
      String name = "";
      ContentObjectType type = null;
      String ext = "";
      if (resource instanceof FolderResource folder) {
        name = folder.name();
        type = ContentObjectType.FOLDER;
      }
      else if (resource instanceof FileResource file) {

        String fileName = file.name();
        if (fileName.startsWith("cms") && fileName.endsWith(".yaml")) {
          return null;
        }

        name = LocaleHelper.removeLocaleAndExtension(fileName);
        // A file such as .png, or _en.png when en is available, has no name left and is skipped.
        if (name.isEmpty()) {
          return null;
        }
        type = ContentObjectType.FILE;
        // Files without a dot get an empty extension.
        ext = StringUtils.substringAfterLast(fileName, ".");
      }
      else {
        // Caught below and reported with the resource path like any other parse failure.
        throw new ContentManagementException("not implemented");
      }
      return ContentObjectImpl.create()
          .cms(cms)
          .uri(Strings.CS.appendIfMissing(parentUri, "/") + name)
          .type(type)
          .fileExtension(ext)
          .toContentObject();
    }
    catch (Exception ex) {
      throw new ContentManagementException(
          "Could not parse content object for " + resource.path(), ex);
    }
  }

}
