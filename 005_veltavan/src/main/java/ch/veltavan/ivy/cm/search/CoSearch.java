package ch.veltavan.ivy.cm.search;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.search.impl.CoSearchImpl;
import ch.veltavan.ivy.cm.uri.CmUri;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;

/**
 * <p>Search {@link ContentObject}'s within a {@link ContentManagementSystem CMS}.</p>
 * A search can be executed with a given {@link ContentManagementSystem CMS}.
 * The given {@link ContentManagementSystem CMS} is the primary search context.
 * If the CMS belongs to an {@link ProjectModel IvyProject} that references other projects through an
 * override configuration,
 * these projects are secondary <i>effective</i> search context that is also included on search.
 *
 */
public interface CoSearch {

  /**
   * Search if the CM URI is similar.<br>
   * Equivalent to {@code uriSimilar(uri, 0.6f)}.
   *
   * @param uri the cm uri
   * @return this for chaining
   */
  CoSearch uriSimilar(CmUri uri);

  /**
   * Search if the uri is similar by a given percentage.
   *
   * @param uri the cm uri
   * @param percentage value between {@code 0} to {@code 1} which describes how similar this uri should be
   * @return this for chaining
   */
  CoSearch uriSimilar(CmUri uri, float percentage);

  /**
   * Search if the type of {@link ContentObject} is the given one.
   *
   * @param type the type to search
   * @return this for chaining
   */
  CoSearch type(ContentObjectType type);

  /**
   * Limit the search to a given maximum amount of matching content objects.
   *
   * @param limit the limit
   * @return this for chaining
   */
  CoSearch limit(int limit);

  /**
   * Walks each CMS depth-first from its root. The root itself is never returned, and the walk
   * stops as soon as the limit is reached.
   */
  List<ContentObject> execute();

  /**
   * Search within the given {@link ContentManagementSystem CMS}.
   *
   * @param cms the CMS to search with
   * @return new search
   */
  static CoSearch search(ContentManagementSystem cms) {
    // A new search without conditions matches every content object except the roots.
    return new CoSearchImpl(cms);
  }

  /**
   * Search within the given {@link ProjectModel IvyProject}.
   *
   * @param project the project to search with
   * @return new search
   */
  static CoSearch search(ProjectModel project) {
    // Equivalent to searching the CMS of the given project, so the override project and its
    // required projects are still included.
    return new CoSearchImpl(ContentManagement.cms(project));
  }

}
