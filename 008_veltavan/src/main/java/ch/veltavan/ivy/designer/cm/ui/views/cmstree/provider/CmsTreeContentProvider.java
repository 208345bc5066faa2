/*
 * Supplies a JFace tree viewer with content management systems and their content objects. The
 * input is a list of systems, and each system's children are those of its root object. When the
 * viewer's filters include an active CmsTreeFilter, the filter-aware getChildren narrows each
 * level to the direct child names derived from that filter's URI hits for the system's project;
 * otherwise every child is listed. getParents always returns no paths, so the viewer can only
 * navigate by tree path.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter.CmsTreeFilter;
import ch.veltavan.ivy.guiComponents.swt.IFilterableContentProvider;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class CmsTreeContentProvider implements ITreePathContentProvider, IFilterableContentProvider {

  private static final TreePath[] EMPTY_PATH = new TreePath[0];
  private static final Logger LOGGER = Logger.getClassLogger(CmsTreeContentProvider.class);

  @Override
  public void dispose() {
  }

  @Override
  public Object[] getChildren(TreePath parentPath, ViewerFilter[] filters) {
    // Only systems and content objects have children here; any other segment yields null, while
    // the unfiltered overload returns an empty array instead.
    Object lastSegment = parentPath.getLastSegment();
    if (!isCOorCMS(lastSegment)) {
      return null;
    }
    ContentObject co = getContentObject(lastSegment);
    Optional<CmsTreeFilter> cmsFilter = findCmsTreeFilter(filters);
    if (cmsFilter.isPresent() && cmsFilter.get().isActive()) {
      // A name with no matching child on the object maps to null and is dropped, so only existing
      // objects are returned.
      return getDirectChildNamesFromFilter(cmsFilter.get(), parentPath)
              .stream()
              .map(childName -> co.child().get(childName).orElse(null))
              .filter(Objects::nonNull)
              .toArray(i -> new Object[i]);
    }
    return co.children()
            .toArray(size -> new Object[size]);
  }

  private boolean isCOorCMS(Object obj) {
    if (!(obj instanceof ContentManagementSystem)
            && !(obj instanceof ContentObject)) {
      return false;
    }
    return true;
  }

  /**
   * A system stands for its root object, so both node kinds are handled alike afterwards.
   */
  private ContentObject getContentObject(Object lastSegment) {
    if (lastSegment instanceof ContentManagementSystem) {
      return ((ContentManagementSystem)lastSegment).root();
    }
    return (ContentObject)lastSegment;
  }

  @SuppressWarnings("unchecked")
  private Optional<CmsTreeFilter> findCmsTreeFilter(ViewerFilter[] filters) {
    // Only the CmsTreeFilter found first is used; the other filters are left to the viewer.
    return Arrays.stream(filters)
            .filter(CmsTreeFilter.class::isInstance)
            .map(CmsTreeFilter.class::cast)
            .findAny();
  }

  private static List<String> getDirectChildNamesFromFilter(CmsTreeFilter cmsFilter, TreePath parentPath) {
    // Without URI hits the filtered level is shown empty.
    if (cmsFilter.getUriHits() == null) {
      return List.of();
    }
    Object lastSegment = parentPath.getLastSegment();
    if (lastSegment instanceof ContentManagementSystem) {
      ContentObject co = ((ContentManagementSystem)lastSegment).root();
      return getChildrenForCo(co, cmsFilter);
    }
    else if (lastSegment instanceof ContentObject) {
      var co = (ContentObject) lastSegment;
      return getChildrenForCo(co, cmsFilter);
    }
    return List.of();
  }

  private static List<String> getChildrenForCo(ContentObject co, CmsTreeFilter cmsFilter) {
    var names = new ArrayList<String>();
    try {
      // The root's uri "/" becomes "" so that a hit such as "/x/y" is cut right after position 0,
      // the same way hits under deeper objects are cut.
      String coUri = co.uri();
      if ("/".equals(coUri)) {
        coUri = "";
      }
      String proName = ContentManagementNavigationUtil.toEclipseProject(co.cms()).getName();
      // Hits are grouped by project name, and the project behind the object's system selects the
      // list.
      List<String> hitsList = cmsFilter.getUriHits().get(proName);
      for (String hitUri : hitsList) {
        int separatorPos = coUri.length();
        if (validateHitUri(hitUri, coUri, separatorPos)) {
          continue;
        }
        // Worked example: with coUri "/a", the hit "/a/b/c" passes the check because char 2 is
        // '/'; this gives "b/c", cut 1, and direct child "b". A hit of "/a/b" also gives "b", and
        // the contains check keeps only one.
        String childPartOfUri = hitUri.substring(coUri.length() + 1);
        int cut = childPartOfUri.indexOf('/');
        String directChild;
        if (cut > 0) {
          directChild = childPartOfUri.substring(0, cut);
        }
        else {
          directChild = childPartOfUri;
        }
        if (!names.contains(directChild)) {
          names.add(directChild);
        }
      }
      return names;
    }
    catch (PersistencyException ex) {
      // On a persistence failure the error is logged and the names collected so far are returned.
      LOGGER.error(ex);
    }
    return names;
  }

  /**
   * Returns true when a hit must be skipped: it is shorter than coUri plus a separator (this also
   * keeps charAt in range), it does not start with coUri, or it lacks '/' right after coUri. For
   * example, "/ab/c" is skipped for "/a".
   */
  private static boolean validateHitUri(String hitUri, String coUri, int separatorPos) {
    if ((hitUri.length() < coUri.length() + 1)
            || !hitUri.startsWith(coUri)
            || ('/' != hitUri.charAt(separatorPos))) {
      return true;
    }
    return false;
  }

  @Override
  public Object[] getChildren(TreePath parentPath) {
    Object lastSegment = parentPath.getLastSegment();
    try {
      // Any IContentManagementSystem, not just the concrete class, is replaced by its root.
      if (lastSegment instanceof IContentManagementSystem) {
        lastSegment = ((IContentManagementSystem) lastSegment).root();
      }
      if (lastSegment instanceof ContentObject) {
        ContentObject co =(ContentObject) lastSegment;
        List<Object> children = new ArrayList<>();
        children.addAll(co.children());
        return children.toArray();
      }
    }
    catch (PersistencyException ex) {
      // A read failure is logged with the segment, and the node gets an empty array so it shows as
      // a leaf.
      LOGGER.error("Can not access the children of {0}", ex, lastSegment);
    }
    return ArrayUtils.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof List<?>) {
      var cmsInputList = (List<?>) inputElement;
      @SuppressWarnings("unchecked")
      var notNullCMSList = new ArrayList<ContentManagementSystem>((List<ContentManagementSystem>) cmsInputList);
      return notNullCMSList.toArray(size -> new ContentManagementSystem[size]);
    }
    return ArrayUtils.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public TreePath[] getParents(Object element) {
    return EMPTY_PATH;
  }

  @Override
  public boolean hasChildren(TreePath path) {
    // A system always counts as expandable without loading anything. A content object loads its
    // children to decide, and a value is always a leaf. Any other element falls back to the
    // unfiltered getChildren, which gives it an empty array.
    Object lastSegment = path.getLastSegment();
    if (lastSegment instanceof ContentManagementSystem) {
      return true;
    }
    else if (lastSegment instanceof ContentObject) {
      return !((ContentObject)lastSegment).children().isEmpty();
    }
    else if (lastSegment instanceof ContentObjectValue) {
      return false;
    }
    if (getChildren(path).length > 0) {
      return true;
    }
    return false;
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // do nothing
  }

}
