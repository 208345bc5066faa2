/*
 * Forwards each IContentManagementSystem call to a wrapped delegate held in fDelegateCms, so a
 * subclass can override single methods and inherit forwarding for the rest. Nearly every method
 * checks the delegate first. With none set, it calls the overridable hook handleNoCmsAvailable and
 * then returns a fixed fallback: null for objects, an empty string for text lookups, an empty list
 * or set for collections, and false for boolean queries. The two listener methods forward without
 * that check. getContentManagementSystem never consults the delegate and answers with the adapter
 * itself.
 */
package ch.veltavan.ivy.cm.impl.adapter;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.io.IModificationListener;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.exceptions.UnsupportedLanguageException;
import ch.veltavan.ivy.cm.impl.ContentManagementEvent;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchIndex;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryTerm;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.ivy.search.restricted.indexed.SearchOperator;
import ch.veltavan.ivy.search.restricted.indexed.SearchQueryBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This adapter class can be used for decorator design pattern.
 * The delegate IContentManagementSystem passed to the constructor must not be null.
 */
@SuppressWarnings("rawtypes")
public class ContentManagementSystemAdapter implements IContentManagementSystem
{
  /**
   * Protected, so a subclass built with the no-argument constructor can assign the delegate later;
   * while it stays null, every checked method takes its fallback path.
   */
  protected IContentManagementSystem fDelegateCms = null;

  /**
   * Leaves fDelegateCms null, so until a subclass sets it, calls reach handleNoCmsAvailable and
   * return fallbacks; the listener methods would dereference null.
   */
  public ContentManagementSystemAdapter()
  {
  }
  
  public ContentManagementSystemAdapter(IContentManagementSystem cms)
  {
    // The assert runs only when the JVM has assertions enabled; otherwise a null argument is
    // stored and the adapter behaves as if built with the no-argument constructor.
    assert cms != null : "Delegate CMS must not be null";
    this.fDelegateCms = cms;
  }

  public void addSupportedLanguage(Locale language) throws PersistencyException
  {
    // Void methods forward when a delegate exists and otherwise only run the hook, so without a
    // delegate the language change is silently dropped unless a subclass's hook throws.
    if (fDelegateCms != null)
      fDelegateCms.addSupportedLanguage(language);
    else
      handleNoCmsAvailable();
  }

  public IContentManagement getContentManagement()
  {
    if (fDelegateCms != null)
      return fDelegateCms.getContentManagement();
    else
      handleNoCmsAvailable();
    // Reached only when there is no delegate and handleNoCmsAvailable returned normally; if an
    // override throws, no fallback value is returned at all.
    return null;
  }

  /**
   * @deprecated call <code>getContentObject(String uri)</code> instead
   */
  @Deprecated
  public IContentObject getContentObject(String uri, boolean searchInRequiredProjects) throws PersistencyException
  {
    // The searchInRequiredProjects flag is passed through unchanged; the adapter does no project
    // lookup of its own.
    if (fDelegateCms != null)
      return fDelegateCms.getContentObject(uri, searchInRequiredProjects);
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Gets the content object
   */
  public IContentObject getContentObject(String uri) throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getContentObject(uri);
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Finds the content object
   */
  public IContentObject findContentObject(String uri) throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.findContentObject(uri);
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Gets the content object for the cms key
   */
  public IContentObject getContentObjectForKey(Object key) throws PersistencyException
  {
    // The key is handed to the delegate as given, with no type check, since its meaning belongs to
    // the delegate.
    if (fDelegateCms != null)
      return fDelegateCms.getContentObjectForKey(key);
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * @deprecated call <code>getContentObjectValue(String uri, Locale locale)</code> instead
   */
  @Deprecated
  public IContentObjectValue getContentObjectValue(String uri, Locale language, boolean searchInRequiredProjects)
          throws IllegalArgumentException, PersistencyException
  {
    // The adapter never throws IllegalArgumentException itself; it can only come from the
    // delegate.
    if (fDelegateCms != null)
      return fDelegateCms.getContentObjectValue(uri, language, searchInRequiredProjects);
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Gets the content object value in a specific locale
   */
  public IContentObjectValue getContentObjectValue(String uri, Locale locale) throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getContentObjectValue(uri, locale);
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Finds the content object value in a specific locale
   */
  public IContentObjectValue findContentObjectValue(String uri, Locale locale) throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.findContentObjectValue(uri, locale);
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Without a delegate the default language is null, so callers must not assume a Locale is always
   * returned.
   */
  public Locale getDefaultLanguage() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getDefaultLanguage();
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Gets the content object representing the default page layout.
   */
  public IContentObject getDefaultPageLayout() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getDefaultPageLayout();
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Gets the content object representing the default page stylesheet.
   */
  public IContentObject getDefaultPageStyleSheet() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getDefaultPageStyleSheet();
    else
      handleNoCmsAvailable();
    return null;
  }

  public String getDescription() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getDescription();
    else
      handleNoCmsAvailable();
    return null;
  }

  public Object getIdentifier()
  {
    if (fDelegateCms != null)
      return fDelegateCms.getIdentifier();
    else
      handleNoCmsAvailable();
    return null;
  }

  public IProcessModelVersion getProcessModelVersion() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getProcessModelVersion();
    else
      handleNoCmsAvailable();
    return null;
  }

  public String getName() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getName();
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Without a delegate there is no root object and null is returned, not an empty placeholder.
   */
  public IContentObject getRootContentObject() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getRootContentObject();
    else
      handleNoCmsAvailable();
    return null;
  }

  public List<Locale> getSupportedLanguages() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getSupportedLanguages();
    else
      handleNoCmsAvailable();
    // Returns an empty list instead of null, so callers can iterate without a null check;
    // Collections.emptyList is immutable, so adding to it throws UnsupportedOperationException.
    return Collections.emptyList();
  }

  public boolean isSupportedLanguage(Locale language) throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.isSupportedLanguage(language);
    else
      handleNoCmsAvailable();
    // Without a delegate every language counts as unsupported.
    return false;
  }

  public void removeSupportedLanguage(Locale language) throws PersistencyException
  {
    if (fDelegateCms != null)
      fDelegateCms.removeSupportedLanguage(language);
    else
      handleNoCmsAvailable();
  }

  /**
   * UnsupportedLanguageException can only come from the delegate; without one, the default
   * language is left unset.
   */
  public void setDefaultLanguage(Locale defaultLanguage) throws PersistencyException, UnsupportedLanguageException
  {
    if (fDelegateCms != null)
      fDelegateCms.setDefaultLanguage(defaultLanguage);
    else
      handleNoCmsAvailable();
  }

  public void setDefaultPageLayout(IContentObject defaultLayout) throws PersistencyException
  {
    if (fDelegateCms != null)
      fDelegateCms.setDefaultPageLayout(defaultLayout);
    else
      handleNoCmsAvailable();
  }

  public void setDefaultPageStyleSheet(IContentObject defaultStyleSheet) throws PersistencyException
  {
    if (fDelegateCms != null)
      fDelegateCms.setDefaultPageStyleSheet(defaultStyleSheet);
    else
      handleNoCmsAvailable();
  }

  public Object getAdapter(Class adapter)
  {
    if (fDelegateCms != null)
      return fDelegateCms.getAdapter(adapter);
    else
      handleNoCmsAvailable();
    return null;
  }

  public String co(String uri)
  {
    if (fDelegateCms != null)
      return fDelegateCms.co(uri);
    else
      handleNoCmsAvailable();
    // Text lookups fall back to an empty string rather than null, so results can be concatenated
    // or displayed without a null check.
    return "";
  }

  /**
   * The format objects list is forwarded as is; any formatting happens in the delegate.
   */
  public String co(String uri, List<Object> formatObjects)
  {
    if (fDelegateCms != null)
      return fDelegateCms.co(uri, formatObjects);
    else
      handleNoCmsAvailable();
    return "";
  }
  
  public String coLocale(String uri, Locale locale)
  {
    if (fDelegateCms != null)
      return fDelegateCms.coLocale(uri, locale);
    else
      handleNoCmsAvailable();
    return "";
  }
  
  /**
   * The raw locale string is passed through unparsed; the adapter does not turn it into a Locale.
   */
  public String coLocale(String uri, String rawLocale)
  {
    if (fDelegateCms != null)
      return fDelegateCms.coLocale(uri, rawLocale);
    else
      handleNoCmsAvailable();
    return "";
  }

  public String cr(String uri)
  {
    if (fDelegateCms != null)
      return fDelegateCms.cr(uri);
    else
      handleNoCmsAvailable();
    return "";
  }

  public Set<IContentManagementSystem> getAllCmsFromRequiredProjects() throws PersistencyException
  {
    if (fDelegateCms != null)
      return fDelegateCms.getAllCmsFromRequiredProjects();
    else
      handleNoCmsAvailable();
    // Like the list fallback, the empty set is immutable.
    return Collections.emptySet();
  }
  
  public IContentManagementSystem getContentManagementSystem()
  {
    // Returns the adapter rather than the delegate, so code that asks for the system keeps going
    // through any overrides in a subclass.
    return this;
  }

  /**
   * Create the search index for this CMS.
   */
  public void createSearchIndex(IProgressMonitor monitor) throws IndexException
  {
    // The monitor passes through EclipseUtil.ensureProgressMonitor before the delegate check, so
    // this happens even when there is no delegate.
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    if (fDelegateCms != null)
      fDelegateCms.createSearchIndex(monitor);
    else
      handleNoCmsAvailable();
  }

  public boolean isReadyForSearching()
  {
    if (fDelegateCms != null)
      return fDelegateCms.isReadyForSearching();
    else
      handleNoCmsAvailable();
    // Without a delegate, searching is never reported as ready.
    return false;
  }

  /**
   * Empty hook called by every checked method when fDelegateCms is null; subclasses can override
   * it to log, throw, or supply a delegate, but the calling method still returns its fallback
   * afterwards.
   */
  protected void handleNoCmsAvailable()
  {
  }
  
  /**
   * Create a search query for searching in the cms.
   * 
   * @param terms all terms that shall be searched
   * @param searchOperator in what way the search shall be performed
   * @return the query of the delegate CMS, or <code>null</code> if there is none
   */
  public IIndexedSearchQuery createSearchQuery(List<ISearchQueryTerm> terms, SearchOperator searchOperator)
  {
    // The terms list and operator go to the delegate unchanged, so the query's meaning depends
    // entirely on the delegate.
    if (fDelegateCms != null)
      return fDelegateCms.createSearchQuery(terms, searchOperator);
    else
      handleNoCmsAvailable();
    return null;
  }
  
  /**
   * Create a search query for searching within this CM system.
   * 
   * @param searchString the actual query string
   * @param searchableField the search field the query string is applied to, or <code>null</code>
   * @return the query of the delegate CMS, or <code>null</code> if there is none
   */
  public IIndexedSearchQuery createSearchQuery(String searchString, ISearchableIndexField searchableField)
  {
    if (fDelegateCms != null)
      return fDelegateCms.createSearchQuery(searchString, searchableField);
    else
      handleNoCmsAvailable();
    return null;
  }

  /**
   * Returns a search query builder of the delegate CMS.
   * 
   * @return the builder, or <code>null</code> if there is no delegate CMS
   */
  public SearchQueryBuilder.Field createSearchQueryBuilder()
  {
    // Callers must check for null before chaining builder calls, because without a delegate there
    // is no builder.
    if (fDelegateCms != null)
      return fDelegateCms.createSearchQueryBuilder();
    else
      handleNoCmsAvailable();
    return null;
  }

  public IProject getProject()
  {
    if (fDelegateCms != null)
      return fDelegateCms.getProject();
    else
      handleNoCmsAvailable();
    return null;
  }

  public IIndexedSearchableSystem<?> getSearchableSystem()
  {
    if (fDelegateCms != null)
      return fDelegateCms.getSearchableSystem();
    else
      handleNoCmsAvailable();
    return null;
  }

  @Override
  public void addModificationListener(IModificationListener<ContentManagementEvent> listener)
  {
    // Forwards with no null check, so this needs a delegate to be present; with the no-argument
    // constructor and no later assignment, the call fails with a NullPointerException.
    fDelegateCms.addModificationListener(listener);
  }

  @Override
  public void removeModificationListener(IModificationListener<ContentManagementEvent> listener)
  {
    // Has the same precondition as addModificationListener: fDelegateCms must be set.
    fDelegateCms.removeModificationListener(listener);
  }

  public ISearchIndex getIndex()
  {
    if (fDelegateCms != null)
      return fDelegateCms.getIndex();
    else
      handleNoCmsAvailable();
    return null;
  }
  
  /**
   * The object is handed over untouched; building the indexed form is left to the delegate.
   */
  public IIndexedObject createIndexedObject(Object obj)
  {
    if (fDelegateCms != null)
      return fDelegateCms.createIndexedObject(obj);
    else
      handleNoCmsAvailable();
    return null;
  }
}
