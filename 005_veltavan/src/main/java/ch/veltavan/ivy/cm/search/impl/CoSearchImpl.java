/*
 * Public entry point for content object searches. Criteria go to one filter builder, and the limit
 * is checked and stored. execute walks the override project's CMS and its required projects' CMSs
 * with the built filter and limit.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.search.CmSearch;
import ch.veltavan.ivy.cm.search.CoSearch;
import ch.veltavan.ivy.cm.uri.CmUri;

import java.util.List;

public class CoSearchImpl implements CoSearch {
  private final ContentManagementSystem cms;
  private final CoSearchFilterBuilder filterBuilder = CoSearchFilter.create();
  private int limit = Integer.MAX_VALUE;

  public CoSearchImpl(ContentManagementSystem cms) {
    this.cms = cms;
  }

  @Override
  public CoSearch uriSimilar(CmUri uri) {
    // Uses the same default threshold as the value search, CmSearch.DEFAULT_SIMILARITY.
    return uriSimilar(uri, CmSearch.DEFAULT_SIMILARITY);
  }

  @Override
  public CoSearch uriSimilar(CmUri uri, float percentage) {
    // The URI is checked for null and the percentage against 0 to 1 before the builder records the
    // criterion.
    API.checkNotNull(uri, "uri");
    API.checkParameterRange(percentage, "similarity", 0d, 1d);
    filterBuilder.uriSimilar(uri, percentage);
    return this;
  }

  @Override
  public CoSearch type(ContentObjectType type) {
    filterBuilder.type(type);
    return this;
  }

  @Override
  public CoSearch limit(int limit) {
    API.checkParameterLowerBorder(limit, "limit", 1);
    this.limit = limit;
    return this;
  }

  @Override
  public List<ContentObject> execute() {
    var context = new CmSearchContext(cms).getCurrentAndAllRequired();
    return new CoSearchVisitor(context, filterBuilder.toFilter(), limit).execute();
  }

}
