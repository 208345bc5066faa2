/*
 * Exposes a project's rich dialogs by delegating to the project's user dialog manager and keeping
 * only dialogs whose view technology id is "ULC", so most lookups pass through one of the two
 * filterUlc overloads. Creating, reading and resource handling for the data model are forwarded
 * through ProjectUserDialogManagerAccess to that same user dialog manager, which is the state the
 * methods share. The class also acts as a search space: createSearchIndex turns each non-external
 * dialog into an indexed object via createIndexedObject and rebuilds the whole index. Query and
 * index methods look up the search engine registered for this manager on each call, and stop
 * releases it.
 */
package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.internal.ProjectUserDialogManagerAccess;
import ch.veltavan.ivy.process.rdm.ZNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialog;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.RichDialogNameUtil;
import ch.veltavan.ivy.richdialog.config.RichDialogSearchField;
import ch.veltavan.ivy.richdialog.config.iface.IRdEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.SearchManagerFactory;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexField;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchIndex;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryTerm;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.ivy.search.restricted.indexed.SearchOperator;
import ch.veltavan.ivy.search.restricted.indexed.SearchQueryBuilder;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectRichDialogManager extends
        AbstractProjectResourceDataModel<IProjectRichDialog> implements
        IProjectRichDialogManager {

    /**
     * The user dialog manager this instance was built from; lookups, creation and reading are
     * delegated to it and the results are narrowed here.
     */
    private final IProjectUserDialogManager userDialogManager;

    public ProjectRichDialogManager(RichDialogManager provider,
            IProjectUserDialogManager projectDialogManager) {
        // The process model version and project are both taken from the user dialog manager, so
        // the two managers always describe the same project.
        super(provider, projectDialogManager.getProcessModelVersion(),
                projectDialogManager.getProject());
        userDialogManager = projectDialogManager;
    }

    @Override
    protected IProjectRichDialog createNewDataModel(IDataModelStorage storage, IProgressMonitor monitor,
            Object... additionalCreationParameters) throws ResourceDataModelException {
        // Creation is forwarded without ULC filtering, so the cast throws ClassCastException if
        // the created model is not an IProjectRichDialog.
        return (IProjectRichDialog) 

        ProjectUserDialogManagerAccess.createNewDataModel(userDialogManager, storage, monitor, additionalCreationParameters);
    }

    protected IResource createNewResourceFor(IContainer container, String name) {
        return ProjectUserDialogManagerAccess.createNewResourceFor(userDialogManager, container, name);
    }

    protected String getResourceFileExtension() {

        return ProjectUserDialogManagerAccess.getResourceFileExtension(userDialogManager);
    }

    @Override
    protected IProjectRichDialog readDataModelFor(IDataModelStorage storage,
            IProgressMonitor monitor)
            throws ResourceDataModelException {
        IProjectUserDialog userDialog = ProjectUserDialogManagerAccess.readDataModelFor(userDialogManager, storage, monitor);
        // Unlike creation, reading goes through filterUlc, so a descriptor with another view
        // technology yields null instead of a model.
        return (IProjectRichDialog) filterUlc(userDialog);
    }

    public void initialize(IProgressMonitor monitor, Object... initParams)
            throws ResourceDataModelException {
        // No loading happens here; the monitor is only marked done so callers tracking progress
        // see completion.
        MonitorUtil.ensureDone(monitor);
    }

    @Override
    protected boolean shouldCacheDataModel(IProjectRichDialog dataModel) {
        // Every data model read by this manager is cached, whatever its content.
        return true;
    }
    
    @Override
    public IRichDialog findRichDialog(String richDialogId)
            throws ResourceDataModelException {
        // Plain lookup by id without overrides; a missing dialog or one with another view
        // technology gives null.
        return filterUlc(userDialogManager.findUserDialog(richDialogId));
    }

    @Override
    public IRichDialog findRichDialog(
            String richDialogId,
            boolean considerOverriding) throws ResourceDataModelException {
        // With considerOverriding true the override-aware lookup is used, otherwise the same
        // lookup as the one-argument overload.
        return filterUlc(considerOverriding ? userDialogManager.findUserDialogRespectOverrides(richDialogId)
                : userDialogManager.findUserDialog(richDialogId));
    }


    /**
     * Returns the dialog unchanged when its view technology id is "ULC", and null for null input
     * or any other id.
     */
    private IRichDialog filterUlc(IUserDialog userDialog) {
        if (userDialog != null) {
            // The constant comes first in equals, so a null view technology id counts as not ULC
            // instead of throwing.
            boolean isUlc = "ULC".equals(userDialog.getViewTechnologyId());
            return isUlc ? (IRichDialog)userDialog : null;
        }
        return null;
    }

    @Override
    public Set<IRichDialog> getRichDialogs(IProgressMonitor monitor) throws ResourceDataModelException {
        // All user dialogs of the manager are fetched and narrowed to the ULC ones in a fresh set.
        return filterUlc(userDialogManager.getUserDialogs());
    }
    
    /**
     * Fills a new HashSet on each call; an empty input gives an empty set, and dialogs equal by
     * equals collapse into one entry.
     */
    private Set<IRichDialog> filterUlc(Set<IUserDialog> userDialogs) {
        Set<IRichDialog> ulcDialogs = new HashSet<>();
        for (IUserDialog userDialog : userDialogs) {
            IRichDialog ulcDialog = filterUlc(userDialog);
            if (ulcDialog != null) {
                ulcDialogs.add(ulcDialog);
            }
        }
        return ulcDialogs;
    }

    @Override
    public Set<IRichDialog> findAllRichDialogs(IProgressMonitor monitor)
            throws ResourceDataModelException {
        // Differs from getRichDialogs only in taking findAllUserDialogs as the source; which
        // dialogs that adds is decided by the user dialog manager.
        return filterUlc(userDialogManager.findAllUserDialogs());
    }

    @Override
    public IProjectRichDialog getRichDialog(String richDialogId)
            throws ResourceDataModelException {
        // Null from the filter passes through the cast, so a missing or non-ULC dialog gives null
        // rather than an exception.
        return (IProjectRichDialog) filterUlc(userDialogManager
                .getUserDialog(richDialogId));
    }

    @Override
    public IProjectUserDialog createProjectUserDialog(
            DialogCreationParameters creationParams, IProgressMonitor monitor) throws ResourceDataModelException
    {
        // A null monitor is replaced before use so the user dialog manager always receives a
        // usable one.
        monitor = EclipseUtil.ensureProgressMonitor(monitor);

        // The dialog is created under the given root folder and id, the whole parameter object is
        // passed on as an extra creation argument, and the result is returned without ULC
        // filtering.
        return userDialogManager.createNewDataModelFor(creationParams.getDialogRootFolder(), creationParams.getDialogId(), monitor, creationParams);
    }

    @Override
    public IProjectRichDialog getRichDialog(ZObject zObject)
            throws ResourceDataModelException {
        // The process the given object belongs to is resolved first, and the dialog is then looked
        // up for that process.
        return (IProjectRichDialog) filterUlc(userDialogManager
                .getUserDialog(ZNavigationUtil.getProcess(zObject)));
    }

    @Override
    public IRichDialog findRichDialog(Class<?> panelClass)
            throws ResourceDataModelException {
        // The dialog id is the panel class's package name; for example a class
        // a.b.MyDialog.MyPanel gives the id "a.b.MyDialog".
        String richDialogId = panelClass.getPackage().getName();
        return filterUlc(userDialogManager.findUserDialog(richDialogId));
    }

    /**
     * The monitor is split into two units: one for collecting the dialogs and one for rebuilding
     * the index.
     */
    public void createSearchIndex(IProgressMonitor monitor) throws IndexException {
        monitor = MonitorUtil.begin(monitor, "Indexing Dialogs of project "+getProject().getName(), 2);
        try {
            Set<IRichDialog> richDialogs = getRichDialogs(MonitorUtil.newSub(monitor, 1));
            List<IIndexedObject> objectsToIndex = new LinkedList<IIndexedObject>();
            for (IRichDialog richDialog : richDialogs) {
                // Dialogs reporting isExternal are skipped and never reach the index.
                if (!richDialog.isExternal()) {
                    objectsToIndex.add(createIndexedObject(richDialog));
                }
            }
            // Cancellation is checked once more before the rebuild, which replaces the whole
            // index; with no dialogs the index is recreated empty, so a search over it finds nothing.
            MonitorUtil.checkCanceled(monitor);
            getSearchEngine().getIndex().recreateIndex(objectsToIndex, MonitorUtil.newQuietSub(monitor, 1));
        } catch (ResourceDataModelException ex) {
            // A failure reading the dialogs is turned into an IndexException, and in that case the
            // index is not rebuilt.
            throw new IndexException("Could not access persistency layer for index creation", ex);
        } finally {
            // Runs on every exit from the try block, so the monitor is closed on success and on
            // failure alike.
            monitor.done();
        }
    }
    
    @Override
    public IIndexedObject createIndexedObject(Object object) {
        // Accepts either a descriptor resource (as passed by the descriptor listener on removal)
        // or an IRichDialog; any other object fails the cast further down.
        IIndexedObject searchObject = SearchFactory.createIndexedObject(this);
        if (object instanceof IResource) {
            IResource resource = (IResource)object;
            // The id is derived from the resource's parent folder, so the resource must sit
            // directly inside the dialog folder; this branch sets only id, simple name and path,
            // with no namespace and no search fields.
            String richDialogId = RichDialogNameUtil.getRichDialogId((IFolder)resource.getParent());
            searchObject.setId(richDialogId);
            searchObject.setName(RichDialogNameUtil.getSimpleName(richDialogId));
            IPath fullPath = resource.getFullPath();
            searchObject.setPathToResource(fullPath.toString());
            return searchObject;
        } 
        IRichDialog richDialog = (IRichDialog)object;
        searchObject.setId(richDialog.getId());
        searchObject.setName(richDialog.getSimpleName());
        searchObject.setNamespace(richDialog.getNamespace());
        // workspace path of the dialog's descriptor file
        StringBuilder resourcePath = new StringBuilder();
        // Example: project P and dialog id a.b.MyDialog with simple name MyDialog give
        // P/src_rd/a/b/MyDialog/MyDialog.rddescriptor; unlike the resource branch, the path is
        // built from names instead of being read from a resource.
        resourcePath.append(getProject().getName());
        resourcePath.append("/");
        resourcePath.append("src_rd");
        resourcePath.append("/");
        resourcePath.append(richDialog.getId().replace('.', '/'));
        resourcePath.append("/");
        resourcePath.append(richDialog.getSimpleName());
        resourcePath.append(".rddescriptor");
        searchObject.setPathToResource(resourcePath.toString());
        
        // Start methods and ordinary methods go into separate field families, each adding a Name
        // and a Signature field per method; the descriptor is fetched with a null argument for
        // each call.
        searchObject = addMethodsToIndex(searchObject, richDialog.getRichDialogDescriptor(null).getStartMethods(),
                RichDialogSearchField.START_METHOD.getIndexFieldName());
        searchObject = addMethodsToIndex(searchObject, richDialog.getRichDialogDescriptor(null).getMethods(),
                RichDialogSearchField.METHOD.getIndexFieldName());
        // The event collections are copied into arrays, as addEventsToIndex takes arrays; fired
        // events and accepted broadcast events also use separate field families.
        searchObject = addEventsToIndex(searchObject, richDialog.getFiredEvents().toArray(
                new IRdEventDesc[richDialog.getFiredEvents().size()]), RichDialogSearchField.EVENT
                .getIndexFieldName());
        searchObject = addEventsToIndex(searchObject, richDialog.getAcceptedBroadcastEvents().toArray(
                new IRdEventDesc[richDialog.getAcceptedBroadcastEvents().size()]), RichDialogSearchField.BROADCAST
                .getIndexFieldName());
        
        // The id is indexed twice: unchanged under the name field, and lowercased with dots turned
        // into spaces under the query field, so "a.b.MyDialog" also appears as "a b mydialog" with
        // each segment a separate word.
        searchObject.addIndexField(SearchFactory.createIndexFieldForKeywords(RichDialogSearchField.NAME
                .getIndexFieldName(), richDialog.getId()));
        searchObject.addIndexField(SearchFactory.createIndexFieldForKeywords(RichDialogSearchField.NAME
                .getQueryIndexFieldName(), richDialog.getId().toLowerCase().replace(".", " ")));

        // Description and tags are lowercased before indexing, so both getters must return
        // non-null or toLowerCase throws.
        searchObject.addIndexField(SearchFactory.createIndexFieldForContent(
                RichDialogSearchField.DESCRIPTION.getIndexFieldName(), richDialog.getDescription().toLowerCase()));
        
        searchObject.addIndexField(SearchFactory.createIndexFieldForKeywords(RichDialogSearchField.TAGS
                .getIndexFieldName(), richDialog.getTags().toLowerCase()));
        return searchObject;
    }
    
    /**
     * Adds two fields per event, named fieldName plus "Name" and fieldName plus "Signature"; an
     * empty array adds nothing.
     */
    private IIndexedObject addEventsToIndex(IIndexedObject searchObject, IRdEventDesc[] events, String fieldName) {
        for (IRdEventDesc event : events) {
            String name = event.getName();
            IIndexField nameField = 
                SearchFactory.createIndexFieldForField(fieldName+"Name", name);
            searchObject.addIndexField(nameField);
            StringBuilder signatureBuilder = new StringBuilder();
            signatureBuilder.append(name);
            signatureBuilder.append("(");
            // Only one parameter type is written; for example event done with parameter type
            // String gives "done(String)", and with no parameter "done()".
            if (event.getParameter() != null) {
                signatureBuilder.append(event.getParameter().getType());
            }
            signatureBuilder.append(")");
            IIndexField signatureField = SearchFactory.createIndexFieldForField(
                    fieldName+"Signature", signatureBuilder.toString());
            searchObject.addIndexField(signatureField);
        }
        
        // The same object passed in is returned, so the reassignments at the call sites keep the
        // same instance.
        return searchObject;
    }

    /**
     * Same field scheme as addEventsToIndex, but the signature text comes from the method
     * signature including its return type.
     */
    private IIndexedObject addMethodsToIndex(IIndexedObject searchObject, Set<IRdMethodDesc> methods, String fieldName) {
        for (IRdMethodDesc method : methods) {
            String name = method.getName();
            IIndexField nameField = 
                    SearchFactory.createIndexFieldForField(fieldName+"Name", name);
            searchObject.addIndexField(nameField);
            IIndexField signatureField = SearchFactory.createIndexFieldForField(fieldName+"Signature", 
                    method.getMethodSignature().getSignatureSimpleWithReturn());
            searchObject.addIndexField(signatureField);
        }
        
        return searchObject;
    }
    
    public IIndexedSearchableSystem<?> getSearchableSystem() {
        // The provider given to the constructor must also be an IIndexedSearchableSystem, or this
        // cast fails.
        return (IIndexedSearchableSystem<?>)getProvider();
    }

    /**
     * The engine is looked up for this manager on each call rather than stored; a SearchException
     * becomes an unchecked IllegalStateException, which any caller of this method may then throw.
     */
    private ISearchEngine getSearchEngine() {
        try {
            return SearchManagerFactory.getSearchManager().getSearchEngine(this);
        } catch (SearchException ex) {
            throw new IllegalStateException("Could not get search engine for dialogs", ex);
        }
    }
    
    @Override
    public void stop() {
        super.stop();
        // The search engine held for this manager is released only after the base class has
        // stopped.
        SearchManagerFactory.getSearchManager().releaseSearchEngine(this);
    }

    @Override
    public boolean isReadyForSearching() {
        return getSearchEngine().isReadyForSearch();
    }

    public IIndexedSearchQuery createSearchQuery(List<ISearchQueryTerm> terms, SearchOperator operator) {
        // These checks run only with assertions enabled; otherwise a null value is handed on to
        // the engine.
        assert terms != null : "configuration for and query must not be null";
        return getSearchEngine().createQuery(terms, operator);
    }

    public IIndexedSearchQuery createSearchQuery(String queryString, ISearchableIndexField searchableField) {
        // As above, the assertions are skipped unless enabled, so null field or query values then
        // reach createSingleFieldQuery.
        assert searchableField != null : "Searchable field must not be null";
        assert queryString != null : "query string must not be null";
        return getSearchEngine().createSingleFieldQuery(queryString, searchableField);
    }
    
    public SearchQueryBuilder.Field createSearchQueryBuilder() {
        return getSearchEngine().createSearchQueryBuilder();
    }

    @Override
    public ISearchIndex getIndex() {
        // The index is fetched through a fresh engine lookup each time, so it follows whatever
        // engine the search manager currently holds for this manager.
        return getSearchEngine().getIndex();
    }

    @Override
    public void dataModelResourceRemoved(IResource dataModelResource,
            IProjectRichDialog dataModel) {
        // Adds no handling of its own; removal of index entries is done by the descriptor
        // listener, not here.
        super.dataModelResourceRemoved(dataModelResource, dataModel);
    }
}
