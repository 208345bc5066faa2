/*
 * Runs a CMS search off the UI thread each time it is scheduled and turns the hits into a filtered
 * tree. scheduleFilterChangeJob stores the trimmed search text and scope as job properties, which
 * run then reads. The search collects the name-and-path value of each hit per project, and the map
 * goes to the HitTreeIterator and the CmsTreeFilter before a CmsTreeRefreshJob redraws the tree.
 * UI work is posted to the display thread, and once the refresh is done a selection is restored or
 * the first hit is selected.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.cm.search.CmsSearchField;
import ch.veltavan.ivy.cm.search.ContentManagementSearchableSystem;
import ch.veltavan.ivy.designer.cm.ui.helper.ListUtils;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeControl;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeRefreshJob;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchResult;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.StyledText;

/**
 * This job is responsible to perform a search everytime the search text has
 * been modified in the text field.
 *
 * 
 */
@SuppressWarnings("restriction")
public class FilterChangeJob extends Job {
	private static final Logger LOGGER = Logger.getLogger(FilterChangeJob.class);
	
  /**
   * Used as both qualifier and local name of the selection key; the string and scope keys follow
   * the same pattern.
   */
  public static final String FILTER_QUERY_STRING = "FILTER_QUERY_SEARCH_SELECTION";
  	
  public static final QualifiedName FILTER_QUERY_SEARCH_SELECTION = new QualifiedName(FILTER_QUERY_STRING, FILTER_QUERY_STRING);
  public static final QualifiedName FILTER_QUERY_SEARCH_STRING = new QualifiedName("FILTER_QUERY_SEARCH_STRING", "FILTER_QUERY_SEARCH_STRING");
  public static final QualifiedName FILTER_QUERY_SEARCH_SCOPE = new QualifiedName("FILTER_QUERY_SEARCH_SCOPE", "FILTER_QUERY_SEARCH_SCOPE");
  
  private final StyledText searchTxfld;
  private final CmsTreeControl control;
  private final TreeViewer treeViewer;
  private final HitTreeIterator hitIterator;

  /**
   * One-shot selection set from outside; the refresh listener applies it and then clears it, so it
   * wins over hit navigation only once.
   */
  private IStructuredSelection selectionAfterFiltering;

  /**
   * Creates a new instance of {@link FilterChangeJob}
   * @param name
   * @param control
   */
  public FilterChangeJob(String name, CmsTreeControl control) {
    super(name);
    this.control = control;
    this.treeViewer = control.getCmsTreeViewer();
    this.searchTxfld = control.getCmsTreeComposite().getFilterInput().getInput();
    this.hitIterator = control.getHitIterator();
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    // The iterator gets the new hits before any UI update is queued, so navigation after the
    // refresh works on this search; the monitor is never consulted.
    final Map<String, List<String>> results = this.searchCo();
    this.control.getHitIterator().setSearchHits(results);
    this.showResults(results);
    this.selectEntryAfterFiltering();
    return Status.OK_STATUS;
  }

  private Map<String, List<String>> searchCo() {  
    Map<String, List<String>> uriHits = new HashMap<>();
       
    // Both values come from job properties set by scheduleFilterChangeJob; a plain schedule()
    // leaves them null or stale.
    String searchString = (String)this.getProperty(FilterChangeJob.FILTER_QUERY_SEARCH_STRING);
    ISearchableIndexField searchScope = (ISearchableIndexField)this.getProperty(FilterChangeJob.FILTER_QUERY_SEARCH_SCOPE);
    for (ContentManagementSystem cms : control.getListOfCurrentCMS()) {
      IProject project = ContentManagementNavigationUtil.toEclipseProject(cms);
      ISearchSpace searchSpace = ContentManagementSearchableSystem.instance().getSearchSpaceFor(project);
      
      // With empty text the map stays empty; with text every project gets an entry, even an empty
      // list, which makes CmsTreeFilter hide that project's content objects.
      if (StringUtils.isNotEmpty(searchString)) {
        List<String> uriHitsList = searchCoInCms(searchString, searchScope, searchSpace);
        uriHits.put(project.getName(), uriHitsList);
      }
    }
    return uriHits;
  }
  
  private List<String> searchCoInCms(String searchString, ISearchableIndexField searchScope, ISearchSpace cms) {
    // Identity check against the ALL constant, whose index field getters throw, so ALL must be
    // expanded into the concrete CmsSearchField values instead of reaching the search space.
    if (searchScope == CmsSearchFieldExtension.ALL) {
      return searchCoInCmsInAllScopes(searchString, cms);
    } else {
      return searchCoInCmsInOneScope(searchString, searchScope, cms);
    }
  }
  
  private List<String> searchCoInCmsInAllScopes(String searchString, ISearchSpace cms) {
    ArrayList<List<String>> uriHitListsInScopes = new ArrayList<>();
    for (ISearchableIndexField iScope : CmsSearchField.values()) {
      List<String> uriHitListInEachScope = searchCoInCmsInOneScope(searchString, iScope, cms);
      uriHitListsInScopes.add(uriHitListInEachScope);
    }
    
    // One query runs per CmsSearchField value; ListUtils.unionUnique then merges the lists into
    // the single list stored for the project.
    return ListUtils.unionUnique(uriHitListsInScopes);
  }
  
  private List<String> searchCoInCmsInOneScope(String searchString, ISearchableIndexField searchScope, ISearchSpace cms) {
    ArrayList<String> uriHitsList = new ArrayList<>();
    try {
      IIndexedSearchQuery query = cms.createSearchQuery(searchString, searchScope);
      try (IIndexedSearchResult result = query.execute()) {
        for (IIndexedObject hit : result.getHits()) {
          // The name-and-path value is what CmsTreeFilter and HitTreeIterator compare with
          // ContentObject.uri(); the language is read only for the debug log.
          String indexNameAndPathField = hit.getIndexField(CmsSearchField.NAME_AND_PATH).getValueAsString();
          uriHitsList.add(indexNameAndPathField);
          String indexFieldLang = hit.getIndexField(ContentManagementSearchableSystem.LANGUAGE).getValueAsString();
          LOGGER.debug("Hit: uri={0}, language={1}", indexNameAndPathField, indexFieldLang);  
        }
      }
    } catch (SearchException ex) {
      // A failing query is logged and returns the hits collected so far, often none, so one bad
      // search does not abort the other fields or projects.
      LOGGER.error(ex);
    }
    return uriHitsList;
  }
  
  /**
   * Show the updated tree so that user know something really happened.
   */
  private void showResults(Map<String, List<String>> uriHits) {
    this.searchTxfld.getDisplay().asyncExec(() -> {
      String filterString = this.control.getCmsTreeComposite().getFilterInput().getText();
      // Reads the text field again on the UI thread: only an empty map with an empty field
      // switches the filter off; any other case filters, even to an empty result.
      if (uriHits.isEmpty() && StringUtils.isEmpty(filterString)) {
        this.showAll();
      }
      else {
        this.showHits(uriHits);
      }
    });
  }

  
  /**
   * After filtering, there are several cases like following:
   * - The selection has been disappeared (search result is empty)
   * - There is no selection (User selects CMS1 and filters CMS2's content and then delete search text)
   * - There is no change on selection (User selects a file, and does not move after filtering)
   */
  private void selectEntryAfterFiltering() {
    Object filterSelection = this.getProperty(FILTER_QUERY_SEARCH_SELECTION);
    if (filterSelection == null) {
      return;
    }
    // Cleared before the UI callback so a later run does not restore the same selection again.
    this.setProperty(FILTER_QUERY_SEARCH_SELECTION, null);
    
    this.searchTxfld.getDisplay().asyncExec(() -> {
      ISelection currSel = this.treeViewer.getSelection();
      if (currSel == null || currSel.isEmpty()) {
        this.control.select(filterSelection, 0);  
      }
    });
    
  }
  
  /**
   * Show all the tree.
   */
  private void showAll() {
    this.showHits(null);
  }

  private void showHits(Map<String, List<String>> uriHits) {
    this.control.getFilter().setHits(uriHits);
    // The refresh restarts at the CMS root with a 100 ms delay, after the filter has been updated
    // and its cache cleared.
    String uri = "/";
  	CmsTreeRefreshJob cmsTreeRefreshJob = new CmsTreeRefreshJob(this.control, uri);
    cmsTreeRefreshJob.schedule(100);
    cmsTreeRefreshJob.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
        new SwtRunnable() {

          @Override
          public void run() {
            // An explicit selection wins; otherwise a current selection is kept if it is a hit,
            // else the iterator moves to the next hit, and with nothing selected and hits present
            // the first hit from the top is selected.
            if (FilterChangeJob.this.selectionAfterFiltering != null) {
              FilterChangeJob.this.treeViewer.setSelection(FilterChangeJob.this.selectionAfterFiltering);
              FilterChangeJob.this.selectionAfterFiltering = null;
            } else {
              ISelection selection = FilterChangeJob.this.treeViewer.getSelection();
              if ((selection != null) && (!selection.isEmpty())) {
            	  FilterChangeJob.this.hitIterator.selectFirstHit(selection);
              } else if (!FilterChangeJob.this.hitIterator.isSearchHitsEmpty()) {
            	  FilterChangeJob.this.hitIterator.next();
              }
            }
          }
        }.syncExec();
      }
    });
  }

  public void scheduleFilterChangeJob(long delay) {
    // Example: a field holding "  label " searches for "label".
    this.setProperty(FILTER_QUERY_SEARCH_STRING, this.control.getCmsTreeComposite().getFilterInput().getText().trim());
    this.setProperty(FILTER_QUERY_SEARCH_SCOPE, this.control.getSearchField());
    this.schedule(delay);
  }

  public void setSelectionAfterFilter(IStructuredSelection selection) {
    selectionAfterFiltering = selection;
    
  }

}
