package ch.veltavan.ivy.cm.search;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.search.impl.CmSearchImpl;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;
import java.util.Locale;

/**
 * <p>Search {@link ContentObjectValue}'s within a {@link ContentManagementSystem CMS}.</p>
 * A search can be executed with a given {@link ContentManagementSystem CMS}.
 * The given {@link ContentManagementSystem CMS} is the primary search context.
 * If the CMS belongs to an {@link ProjectModel IvyProject} that references other projects through an
 * override configuration,
 * these projects are secondary <i>effective</i> search context that is also included on search.
 *
 */
public interface CmSearch {

  /**
   * Default threshold used by contentSimilar(String) and by CoSearch.uriSimilar(CmUri). Thresholds
   * must lie between 0 and 1.
   */
  float DEFAULT_SIMILARITY = 0.6f;

  CmSearch contentExact(String content);

  CmSearch contentSimilar(String content);

  CmSearch contentSimilar(String content, float similarity);

  CmSearch contentIgnoreCase(String content);

  CmSearch contentContains(String content);

  CmSearch contentContainsIgnoreCase(String content);

  CmSearch language(Locale language);

  CmSearch type(ContentObjectType type);

  /**
   * Values below 1 are rejected. Without a call there is no limit.
   */
  CmSearch limit(int limit);

  /**
   * All content and type conditions must hold together. Visits the CMS of the override project
   * first, then its required projects, and stops once the limit is reached.
   */
  List<ContentObjectValue> execute();

  /**
   * Search within the given {@link ContentManagementSystem CMS}.
   *
   * @param cms the CMS to search with
   * @return new search
   */
  static CmSearch search(ContentManagementSystem cms) {
    // A new search without conditions matches every value.
    return new CmSearchImpl(cms);
  }

  /**
   * Search within the given {@link ProjectModel IvyProject}.
   *
   * @param project the project to search with
   * @return new search
   */
  static CmSearch search(ProjectModel project) {
    return new CmSearchImpl(ContentManagement.cms(project));
  }

}
