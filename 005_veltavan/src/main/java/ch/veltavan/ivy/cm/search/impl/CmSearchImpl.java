/*
 * Public entry point for value searches. Each criterion call is forwarded to one filter builder
 * and returns this for chaining, and the limit is checked and stored. execute resolves the search
 * context from the CMS and runs a visitor with the built filter and limit.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.search.CmSearch;

import java.util.List;
import java.util.Locale;

public class CmSearchImpl implements CmSearch {
  private final ContentManagementSystem cms;
  private final CmSearchFilterBuilder filterBuilder = CmSearchFilter.create();
  /**
   * Without a call to limit, results are effectively unbounded.
   */
  private int limit = Integer.MAX_VALUE;

  public CmSearchImpl(ContentManagementSystem cms) {
    this.cms = cms;
  }

  @Override
  public CmSearch contentExact(String content) {
    filterBuilder.contentExact(content);
    return this;
  }

  @Override
  public CmSearch contentIgnoreCase(String content) {
    filterBuilder.contentIgnoreCase(content);
    return this;
  }

  @Override
  public CmSearch contentContains(String content) {
    filterBuilder.contentContains(content);
    return this;
  }

  @Override
  public CmSearch contentContainsIgnoreCase(String content) {
    filterBuilder.contentContainsIgnoreCase(content);
    return this;
  }

  @Override
  public CmSearch contentSimilar(String content) {
    return contentSimilar(content, CmSearch.DEFAULT_SIMILARITY);
  }

  @Override
  public CmSearch contentSimilar(String content, float similarity) {
    // The range check of 0 to 1 runs before the builder is changed.
    API.checkParameterRange(similarity, "similarity", 0d, 1d);
    filterBuilder.contentSimilar(content, similarity);
    return this;
  }

  @Override
  public CmSearch language(Locale language) {
    filterBuilder.language(language);
    return this;
  }

  @Override
  public CmSearch type(ContentObjectType type) {
    filterBuilder.type(type);
    return this;
  }

  @Override
  public CmSearch limit(int limit) {
    // The lower border of 1 is checked before the field is set.
    API.checkParameterLowerBorder(limit, "limit", 1);
    this.limit = limit;
    return this;
  }

  @Override
  public List<ContentObjectValue> execute() {
    // The context is computed anew on each execute. The same builder is reused, so criteria added
    // after one execute also apply to the next.
    var context = new CmSearchContext(cms).getCurrentAndAllRequired();
    return new CmSearchVisitor(context, filterBuilder.toFilter(), limit).execute();
  }

}
