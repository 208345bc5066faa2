/*
 * Keeps the search index of one content management system current. A listener registered in the
 * constructor marks the index stale on any CMS event. Each query-creating method first calls
 * recreateSearchIndex, which rebuilds only when the index is stale. The rebuild walks every
 * content object value with a visitor, turns each value into an indexed object through
 * createIndexedObject, and passes the full list to the engine's index. The search engine is
 * fetched from the global injector on each use rather than kept in a field.
 */
package ch.veltavan.ivy.cm.search;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentManagementSystemVisitor;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectMeta;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectValueVisitor;
import ch.veltavan.ivy.cm.FileContentType;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchIndex;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryTerm;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.ivy.search.restricted.indexed.SearchOperator;
import ch.veltavan.ivy.search.restricted.indexed.SearchQueryBuilder;
import ch.veltavan.util.io.resource.FileResource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import java.util.LinkedList;
import java.util.List;

public class ContentManagementSearchSpace implements ISearchSpace
{
  private final ContentManagementSystem cms;

  /**
   * Serializes recreateIndex calls on this space. Collecting objects happens outside the lock, so
   * only the index write is exclusive.
   */
  private final Object INDEX_LOCK = new Object();

  /**
   * Starts true so the first query builds the index. It is volatile so that a flag set by the
   * listener is seen by threads creating queries.
   */
  private volatile boolean invalidated = true;

  ContentManagementSearchSpace(ContentManagementSystem cms)
  {
    this.cms = cms;

    // Any event sets the flag regardless of its kind, so every change leads to a full rebuild on
    // the next query.
    IContentManagementSystem.class.cast(cms).addListener(event -> {invalidated = true;});
  }

  @Override
  public void createSearchIndex(IProgressMonitor monitor)
  {
    createSearchIndex();
  }

  public void createSearchIndex()
  {
    Project project = ProjectMapper.from(getProject());
    // When the project mapping yields null, the flag is set back so a later query tries again
    // instead of treating the index as current.
    if (project == null)
    {
      invalidated = true;
      return; // cancel indexing. Abort if project is already removed
    }
    ContentManagementSystemVisitorSearchIndex visitor = new ContentManagementSystemVisitorSearchIndex();
    new ContentManagementSystemVisitor(this.cms).visit(visitor);
    synchronized (this.INDEX_LOCK)
    {
      getSearchEngine().getIndex().recreateIndex(visitor.objectsToIndex);
    }
  }

  /**
   * Collects one indexed object per content object value into a list owned by a single rebuild.
   */
  private class ContentManagementSystemVisitorSearchIndex implements ContentObjectValueVisitor
  {
    private final List<IIndexedObject> objectsToIndex = new LinkedList<>();

    @Override
    public boolean visit(ContentObjectValue cov)
    {
      IIndexedObject indexedObject = createIndexedObject(cov);
      objectsToIndex.add(indexedObject);
      return true;
    }
  }

  private ISearchEngine getSearchEngine()
  {
    try
    {
      return DiCore.getGlobalInjector().getInstance(ISearchManager.class).getSearchEngine(this);
    }
    catch (Exception ex)
    {
      throw new IllegalStateException("Could not get search engine for content management system", ex);
    }
  }

  /**
   * The flag is cleared before rebuilding, so a change event arriving during the rebuild sets it
   * again and forces another rebuild next time. If the rebuild throws a RuntimeException, the flag
   * is restored and the exception is rethrown, so the next query retries.
   */
  private void recreateSearchIndex()
  {
    if (invalidated)
    {
      invalidated = false;
      try
      {
        createSearchIndex();
      }
      catch (RuntimeException ex)
      {
        invalidated = true;
        throw ex;
      }
    }
  }

  @Override
  public boolean isReadyForSearching()
  {
    return this.getSearchEngine().isReadyForSearch();
  }

  @Override
  public IIndexedSearchQuery createSearchQuery(List<ISearchQueryTerm> terms, SearchOperator operator)
  {
    recreateSearchIndex();
    return getSearchEngine().createQuery(terms, operator);
  }

  @Override
  public IIndexedSearchQuery createSearchQuery(String queryString, ISearchableIndexField searchableField)
  {
    recreateSearchIndex();
    // The query text is trimmed and lowercased to match the lowercased values stored for the
    // keyword and content fields. For example, "  Dialogs/Title " becomes "dialogs/title".
    return getSearchEngine().createSingleFieldQuery(queryString.trim().toLowerCase(), searchableField);
  }

  @Override
  public SearchQueryBuilder.Field createSearchQueryBuilder()
  {
    recreateSearchIndex();
    return getSearchEngine().createSearchQueryBuilder();
  }

  @Override
  public IIndexedSearchableSystem<?> getSearchableSystem()
  {
    return ContentManagementSearchableSystem.instance();
  }

  @Override
  public ISearchIndex getIndex()
  {
    return getSearchEngine().getIndex();
  }

  @Override
  public IIndexedObject createIndexedObject(Object object)
  {
    ContentObjectValue cov = ((ContentObjectValue)object);
    ContentObject co = cov.parent();

    IIndexedObject searchObject = SearchFactory.createIndexedObject(this);
    // The id joins the CMS hash code, the parent URI and the locale, so each locale value of a
    // content object gets its own entry. A hash of 12345, a URI of "/Labels/Ok" and a locale of
    // "de" give "12345/Labels/Okde".
    searchObject.setId(cms.hashCode() + cov.parent().uri() + cov.locale());
    searchObject.setName(co.name());
    searchObject.setNamespace(getNamespace(co));

    FileResource file = ContentManagementNavigationUtil.toResource(cov);
    searchObject.setPathToResource(file.path().toString());

    // The exact URI is stored under "uri", while a lowercased copy goes under "uri_ci" as keywords
    // for case-insensitive matching.
    searchObject.addIndexField(SearchFactory.
            createIndexFieldForField(CmsSearchField.NAME_AND_PATH.getIndexFieldName(), co.uri()));

    searchObject.addIndexField(SearchFactory.
            createIndexFieldForKeywords(CmsSearchField.NAME_AND_PATH.getQueryIndexFieldName(), co.uri().toLowerCase()));

    searchObject.addIndexField(SearchFactory.
            createIndexFieldForField(ContentManagementSearchableSystem.LANGUAGE, cov.locale().toString()));

    ContentObjectMeta meta = cov.parent().meta();
    // Only string objects or files with character content get a content field. Other content is
    // indexed by name, path and language only.
    if (meta.contentObjectType() == ContentObjectType.STRING ||
            meta.fileContentType() == FileContentType.CHARACTER)
    {
      String content = cov.read().string();
      if (content != null)
      {
        searchObject.addIndexField(SearchFactory
                .createIndexFieldForContent(CmsSearchField.CONTENT.getIndexFieldName(), content.toLowerCase()));
      }
    }
    return searchObject;
  }

  /**
   * Turns slashes into dots, drops the first character, then cuts off the last segment.
   * "/Labels/Buttons/Ok" becomes "Labels.Buttons.Ok" and then "Labels.Buttons", while a top-level
   * "/Ok" gives "".
   */
  private static String getNamespace(ContentObject co)
  {
    String namespace = co.uri().replace('/', '.').substring(1);
    if (namespace.contains("."))
    {
      return namespace.substring(0, namespace.lastIndexOf('.'));
    }
    else
    {
      return "";
    }
  }

  public ContentManagementSystem cms()
  {
    return this.cms;
  }

  public IProject getProject()
  {
    return ContentManagementNavigationUtil.toEclipseProject(this.cms);
  }

}
