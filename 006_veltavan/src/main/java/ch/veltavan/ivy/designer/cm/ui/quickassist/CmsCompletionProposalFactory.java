/*
 * Builds the quick assist proposals that replace editor text with a reference to a content
 * management object. The constructor derives a normalized search text and a suggested object name
 * from the selection. getProposals then searches the index under the current dialog's URI (local),
 * under /Labels/ in this project and its required projects (global), and finally anywhere except
 * dialog, label, layout and style paths. A perfect match becomes a use-existing proposal, a
 * missing one becomes a create proposal, and the remaining hits follow as use proposals. The CMS
 * comes from the active editor's user dialog, which is cached after the first successful lookup.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.designer.cm.ui.quickassist.CmsQuickAssistHelper;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.cm.search.CmsSearchField;
import ch.veltavan.ivy.cm.search.ContentManagementSearchableSystem;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.search.restricted.SearchUtil;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchResult;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.ivy.search.restricted.indexed.SearchQueryBuilder;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;

public class CmsCompletionProposalFactory
{
  /**
   * Limit handed to each query and to each merge; twice this value is the proposal count at which
   * the any-other step stops adding.
   */
  private static final int MAX_MATCHING_HITS = 5;
  private static final Logger LOGGER = Logger.getLogger(CmsCompletionProposalFactory.class);
  private static final String LAYOUTS_URI = "/Layouts/";
  private static final String STYLES_URI = "/Styles/";

  /**
   * Rebuilt by each getProposals call and filled in display order by the add methods.
   */
  private List<ICompletionProposal> proposals;
  /**
   * Looked up lazily from the active editor by getUserDialog, or preset by
   * setUserDialogForTesting.
   */
  private IUserDialog userDialog;
  private final ITextSelection textSelection;
  private final ICmsCoExpressionGenerator expressionGenerator;
  /**
   * Both stay null when the selection is null; getProposals returns before either is read in that
   * case.
   */
  private String suggestedContent;
  private String suggestedCoName;

  /**
   * Factory for quick assist proposals for cms content objects and content object references.
   *
   * @param invocationContext information about selected text (or insert position) at the time the
   *        user clicks on Quick Assist.
   * @param expressionGenerator wrap content object to a expression that insert into the Designer Editor e.g.
   *        (#{ivy.cms.co(...)}) or <ui:param name="text" value="#{ivy.cms.co(...)}"/> for jsf editor.
   */
  public CmsCompletionProposalFactory(IQuickAssistInvocationContext invocationContext,
          ICmsCoExpressionGenerator expressionGenerator)
  {
    this(createTextSelection(invocationContext), expressionGenerator);
  }

  private static ITextSelection createTextSelection(IQuickAssistInvocationContext invocationContext)
  {
    IDocument document = invocationContext.getSourceViewer().getDocument();
    // The selected range holds the offset in x and the length in y; a length of zero lets the
    // helper expand the caret position to the surrounding text.
    var length = invocationContext.getSourceViewer().getSelectedRange().y;
    return CmsSelectionHelper.getTextSelection(document, invocationContext.getOffset(), length);
  }

  /**
   * Factory for quick assist proposals for cms content objects and content object references.
   *
   * @param textSelection textSelection information about selected text.
   * @param expressionGenerator wrap content object to a expression that insert into the Designer Editor e.g.
   *        (#{ivy.cms.co(...)}) or <ui:param name="text" value="#{ivy.cms.co(...)}"/> for jsf editor.
   */
  public CmsCompletionProposalFactory(ITextSelection textSelection, ICmsCoExpressionGenerator expressionGenerator)
  {
    this.textSelection = textSelection;
    this.expressionGenerator = expressionGenerator;
    if (textSelection != null)
    {
      var text = textSelection.getText();
      // normalizeSpace also trims, so '  Save   all ' becomes 'Save all'.
      suggestedContent = StringUtils.normalizeSpace(text);
      suggestedCoName = CmsQuickAssistHelper.getCoName(text);
    }
  }

  /**
   * Returns null when there is no selection. Both searches run before anything is added, so the
   * perfect-match step can remove its hit from the list that the partial-hit step walks later.
   * Resulting order: local use or create, global use or create, remaining local hits, remaining
   * global hits, then any-other hits.
   */
  public ICompletionProposal[] getProposals()
  {
    if (textSelection == null)
    {
      return null;
    }
    proposals = new ArrayList<>();
    String localUri = getCurrentDialogUri();
    // Without a user dialog the local URI is null and this yields an empty list.
    List<IIndexedObject> localHits = findMatchingContentObjects(localUri, false);
    List<IIndexedObject> globalHits = findMatchingContentObjects("/Labels/", true);
    if (localUri != null)
    {
      addProposalsForContent(localUri, CmsProposalLocation.LOCAL, localHits);
    }
    addProposalsForContent("/Labels/", CmsProposalLocation.GLOBAL, globalHits);
    addUsePartialHitProposals(CmsProposalLocation.LOCAL, localHits);
    addUsePartialHitProposals(CmsProposalLocation.GLOBAL, globalHits);
    addUseAnyOtherPartialHitProposals();
    return proposals.toArray(new ICompletionProposal[proposals.size()]);
  }

  /**
   * Adds a use proposal for the first perfect match; otherwise adds a create proposal whose name
   * is not yet taken under uri. Nothing is created when no name could be suggested.
   */
  private void addProposalsForContent(String uri, CmsProposalLocation location, List<IIndexedObject> hits)
  {
    var hasDirectHit = addUsePerfectMatchProposal(location, hits);
    if (suggestedCoName != null && !hasDirectHit)
    {
      ContentManagementSystem cms = getContentManagementSystem();
      String coName = CmsQuickAssistHelper.findNonExistingCoName(cms, uri, suggestedCoName);
      proposals.add(new CreateCmsCoCompletionProposal(this, location, uri, coName));
    }
  }

  /**
   * Only the first case-insensitive match is used. It is removed from hits so it is not proposed a
   * second time as a partial hit, and returning right after the removal keeps the loop from
   * continuing over the changed list.
   */
  private boolean addUsePerfectMatchProposal(CmsProposalLocation location, List<IIndexedObject> hits)
  {
    for (var indexedObject : hits)
    {
      var content = getContent(indexedObject);
      if (isPerfectMatch(content))
      {
        var existingCoName = getCoName(indexedObject);
        String projectName = getProjectName(indexedObject);
        String uri = getUri(indexedObject);
        proposals.add(new UseExistingCmsCoCompletionProposal(this, location, projectName, uri, existingCoName, content));
        hits.remove(indexedObject);
        return true;
      }
    }
    return false;
  }

  private void addUsePartialHitProposals(CmsProposalLocation location, List<IIndexedObject> allHits)
  {
    for (var indexedObject : allHits)
    {
      var content = getContent(indexedObject);
      var existingCoName = getCoName(indexedObject);
      String projectName = getProjectName(indexedObject);
      String uri = getUri(indexedObject);
      proposals.add(new UseExistingCmsCoCompletionProposal(this, location, projectName, uri, existingCoName, content));
    }
  }

  /**
   * Skips the extra search once ten proposals exist and stops adding at ten; with seven proposals,
   * for example, at most three any-other hits follow.
   */
  private void addUseAnyOtherPartialHitProposals()
  {
    if (proposals.size() >= (MAX_MATCHING_HITS * 2))
    {
      return;
    }
    for (var indexedObject : findAnyOtherMatchingContentObjects())
    {
      var content = getContent(indexedObject);
      var existingCoName = getCoName(indexedObject);
      String projectName = getProjectName(indexedObject);
      String uri = getUri(indexedObject);
      proposals.add(new UseExistingCmsCoCompletionProposal(this, CmsProposalLocation.ANY_OTHER, projectName, uri,
              existingCoName, content));
      if (proposals.size() >= (MAX_MATCHING_HITS * 2))
      {
        return;
      }
    }
  }

  private boolean isPerfectMatch(String content)
  {
    // Ignores case, so the selected 'save' matches stored content 'Save'.
    return suggestedContent.equalsIgnoreCase(content);
  }

  private String getCoName(IIndexedObject indexedObject)
  {
    return indexedObject.getName();
  }

  /**
   * This getter and the next two each resolve the content object value again through its
   * name-and-path index field.
   */
  private String getContent(IIndexedObject indexedObject)
  {
    var value = findContentObjectValue(indexedObject);
    return value.read().string();
  }

  private String getProjectName(IIndexedObject indexedObject)
  {
    var value = findContentObjectValue(indexedObject);
    // The project comes from the CMS that owns the hit, so a hit from a required project shows
    // that project's name.
    ContentManagementSystem cms = value.parent().cms();
    return ContentManagementNavigationUtil.toEclipseProject(cms).getName();
  }

  private String getUri(IIndexedObject indexedObject)
  {
    var value = findContentObjectValue(indexedObject);
    return value.parent().uri();
  }

  /**
   * Looks the indexed path up in the current project's CMS and yields null when no object is found
   * there.
   */
  private ContentObjectValue findContentObjectValue(IIndexedObject indexedObject)
  {
    var uri = indexedObject.getIndexField(CmsSearchField.NAME_AND_PATH).getValueAsString();
    return ContentManagement.of(getContentManagementSystem()).findObject(uri)
            .map(co -> co.value().get()).orElse(null);
  }

  /**
   * Local searches cover only this project's search space; global ones add the spaces of all
   * required projects. Each per-space result is closed in finally, both after a merge and after a
   * failed search. A SearchException is logged and yields an empty list.
   */
  private List<IIndexedObject> findMatchingContentObjects(String uri, boolean searchAlsoInRequiredProjects)
  {
    if (uri == null)
    {
      return List.of();
    }

    var searchSpaces = new ArrayList<ISearchSpace>();
    searchSpaces.add(searchSpace());
    if (searchAlsoInRequiredProjects)
    {
      addRequiredContentManagementSystems(searchSpaces);
    }

    List<IIndexedSearchResult> results = new ArrayList<>();
    try
    {
      for (ISearchSpace cms : searchSpaces)
      {
        var result = findMatchingContentIn(uri, cms);
        results.add(result);
      }
      return SearchUtil.mergeResults(results, MAX_MATCHING_HITS);
    }
    catch (SearchException ex)
    {
      LOGGER.error("Could not search for content under '" + uri + "'", ex);
    }
    finally
    {
      for (var result : results)
      {
        result.close();
      }
    }
    return List.of();
  }

  private ISearchSpace searchSpace()
  {
    var project = ContentManagementNavigationUtil.toEclipseProject(getContentManagementSystem());
    return ContentManagementSearchableSystem.instance().getSearchSpaceFor(project);
  }

  /**
   * Same pattern as findMatchingContentObjects, but required projects are always included and the
   * exclusion query is used.
   */
  private List<IIndexedObject> findAnyOtherMatchingContentObjects()
  {
    List<ISearchSpace> searchSpaces = new ArrayList<>();
    searchSpaces.add(searchSpace());
    addRequiredContentManagementSystems(searchSpaces);

    List<IIndexedSearchResult> results = new ArrayList<>();
    try
    {
      for (ISearchSpace cms : searchSpaces)
      {
        var result = findAnyOtherMatchingContentIn(cms);
        results.add(result);
      }
      return SearchUtil.mergeResults(results, MAX_MATCHING_HITS);
    }
    catch (SearchException ex)
    {
      LOGGER.error("Could not search for content", ex);
    }
    finally
    {
      for (var result : results)
      {
        result.close();
      }
    }
    return List.of();
  }

  private IIndexedSearchResult findMatchingContentIn(String uri, ISearchSpace cms) throws SearchException
  {
    var query = buildQuery(uri, cms);
    query.setReturnAllHits(MAX_MATCHING_HITS);
    return query.execute();
  }

  private IIndexedSearchResult findAnyOtherMatchingContentIn(ISearchSpace cms) throws SearchException
  {
    var query = buildAnyOtherQuery(cms);
    query.setReturnAllHits(MAX_MATCHING_HITS);
    return query.execute();
  }

  /**
   * Query shape: path contains uri AND (content contains the whole phrase OR the term query). When
   * there are no terms, only the phrase condition applies.
   */
  private IIndexedSearchQuery buildQuery(String uri, ISearchSpace cms)
  {
    ISearchableIndexField uriField = CmsSearchField.NAME_AND_PATH;
    ISearchableIndexField contentField = CmsSearchField.CONTENT;

    SearchQueryBuilder topBuilder = cms.createSearchQueryBuilder()
            .field(uriField).containsPhrase(uri);
    SearchQueryBuilder termsBuilder = buildTermQuery(contentField, cms);

    SearchQueryBuilder contentBuilder = topBuilder.createSub().field(contentField).containsPhrase(suggestedContent);
    if (termsBuilder != null)
    {
      contentBuilder = contentBuilder.or(termsBuilder);
    }
    topBuilder.and(contentBuilder);
    return topBuilder.toQuery();
  }

  /**
   * Excluding /Dialogs/, /Labels/, /Layouts/ and /Styles/ keeps the hits of the local and global
   * searches from turning up here again; the content condition is the same as in buildQuery.
   */
  private IIndexedSearchQuery buildAnyOtherQuery(ISearchSpace cms)
  {
    ISearchableIndexField uriField = CmsSearchField.NAME_AND_PATH;
    ISearchableIndexField contentField = CmsSearchField.CONTENT;

    var topBuilder = cms.createSearchQueryBuilder()
            .not().field(uriField).containsPhrase("/Dialogs/");
    topBuilder = topBuilder.and()
            .not().field(uriField).containsPhrase("/Labels/");
    topBuilder = topBuilder.and()
            .not().field(uriField).containsPhrase(LAYOUTS_URI);
    topBuilder = topBuilder.and()
            .not().field(uriField).containsPhrase(STYLES_URI);

    SearchQueryBuilder termsBuilder = buildTermQuery(contentField, cms);
    SearchQueryBuilder contentBuilder = topBuilder.createSub().field(contentField).containsPhrase(suggestedContent);
    if (termsBuilder != null)
    {
      contentBuilder = contentBuilder.or(termsBuilder);
    }
    topBuilder.and(contentBuilder);
    return topBuilder.toQuery();
  }

  /**
   * Every term but the last must appear as a whole term, while the last may also be the start of a
   * term, so half-typed text still matches. 'Save chan' gives term 'Save' AND (term 'chan' OR a
   * term starting with 'chan'). A single term gives only the last-term part, and no terms give
   * null.
   */
  private SearchQueryBuilder buildTermQuery(ISearchableIndexField contentField, ISearchSpace cms)
  {
    SearchQueryBuilder termsBuilder = null;
    String[] terms = StringUtils.split(suggestedContent);
    int pos = 0;
    for (String term : terms)
    {
      if (pos + 1 == terms.length)
      {
        var subQuery = cms.createSearchQueryBuilder()
                .field(contentField).containsTerm(term)
                .or().field(contentField).containsTermWhichStartsWith(term);
        if (termsBuilder == null)
        {
          termsBuilder = subQuery;
        }
        else
        {
          termsBuilder.and(subQuery);
        }
      }
      else
      {
        if (termsBuilder == null)
        {
          termsBuilder = cms.createSearchQueryBuilder().field(contentField).containsTerm(term);
        }
        else
        {
          termsBuilder = termsBuilder.and().field(contentField).containsTerm(term);
        }
      }
      pos++;
    }
    return termsBuilder;
  }

  /**
  * @return the textSelection
  */
  protected ITextSelection getTextSelection()
  {
    return textSelection;
  }

  /**
  * @return the expressionGenerator
  */
  protected ICmsCoExpressionGenerator getExpressionGenerator()
  {
    return expressionGenerator;
  }

  /**
   * @return the CMS of the project where the display component is defined
   */
  protected ContentManagementSystem getContentManagementSystem()
  {
    return ContentManagementManager.instance().cms(getProcessModelVersion().project());
  }

  /**
   * Uses the dialog's process model version, falling back to the one mapped from the active editor
   * resource when no dialog is found.
   */
  private IProcessModelVersion getProcessModelVersion()
  {
    IUserDialog dialog = getUserDialog();
    if (dialog != null)
    {
      return dialog.getProcessModelVersion();
    }
    IResource editorResource = EclipseUiUtil.getActiveEditorResource();
    return ProcessModelVersionMapper.from(editorResource);
  }

  /**
   * Adds one search space for each project returned by getAllRequiredProjects of the current CMS's
   * project.
   */
  private void addRequiredContentManagementSystems(List<ISearchSpace> searchSpaces)
  {
    IIvyProject p = IIvyProject.of(ContentManagementNavigationUtil.toEclipseProject(getContentManagementSystem()));
    for (IIvyProject ivyProject : p.getAllRequiredProjects())
    {
      searchSpaces.add(ContentManagementSearchableSystem.instance().getSearchSpaceFor(ivyProject.getProject()));
    }
  }

  private String getCurrentDialogUri()
  {
    if (getUserDialog() != null)
    {
      // The dialog id becomes a path: 'a.b.MyDialog' turns into '/Dialogs/a/b/MyDialog/'.
      return "/Dialogs/" + getUserDialog().getId().replace('.', '/') + "/";
    }
    return null;
  }

  /**
   * A null lookup is not cached, so the active editor is consulted again on the next call.
   */
  private IUserDialog getUserDialog()
  {
    if (userDialog != null)
    {
      return userDialog;
    }
    IResource editorResource = EclipseUiUtil.getActiveEditorResource();
    userDialog = UserDialogNavigationUtil.getUserDialog(editorResource);
    return userDialog;
  }

  /**
   * Force usage of dialog for testing without use of gui elements.
   * @param userDialog an user dialog
   */
  public void setUserDialogForTesting(IUserDialog userDialog)
  {
    this.userDialog = userDialog;
  }

  /**
   * Lets each editor decide how the chosen object is written into its text.
   */
  public interface ICmsCoExpressionGenerator
  {
    /**
    * Converts a cms co into the correct EL expression (#{...})
    *
    * @param content of a cms co
    * @return a expression like "#{ivy.cms.co('/Labels/co1')}" or "<ui:param name="text" value="#{ivy.cms.co('/Labels/co1')}"/>"
    */
    String convertToExpression(SelectedContentObject content);
  }
}
