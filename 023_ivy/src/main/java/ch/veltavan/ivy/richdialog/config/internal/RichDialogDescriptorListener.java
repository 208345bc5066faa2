/*
 * Reacts to rich dialog descriptor changes: each data model event is first handed to the subclass
 * through richDialogDescriptorChanged and then, unless the change is transient, mirrored into the
 * project's search index. The index update finds the project's dialog manager through the injected
 * RichDialogManager and does nothing while that manager is missing or its index is not ready. On
 * removal it deletes an entry built from the resource alone; otherwise it reads the dialog model
 * and adds or updates it. Parse and index failures are logged as warnings and not passed to the
 * caller.
 */
package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchIndex;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.log.Logger;

import com.google.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

@SuppressWarnings("synthetic-access")
public abstract class RichDialogDescriptorListener implements
        IResourceDataModelListener, IRichDialogDescriptorListener {
    
    private final static Logger LOGGER =
            Logger.getClassLogger(RichDialogDescriptorListener.class);

    public RichDialogDescriptorListener() {
        // Injection happens in the constructor, so manager is set before any event arrives;
        // injectMembers also fills @Inject members declared by subclasses.
        DiCore.getGlobalInjector().injectMembers(this);
    }

    public void dataModelChanged(IResourceDataModelEvent event) {
        LOGGER.debug("description of dialog "+event.getDataModelResource().getProjectRelativePath()+" changed of type "+event.getKind());
        // The subclass is notified for every kind, including the transient changes that the index
        // skips.
        richDialogDescriptorChanged(event);
        if (event.getKind() != IResourceDataModelEvent.ResourceDataModelEventKind.TRANSIENT_CHANGED) {
            updateIndex(event.getDataModelResource(), event.getKind());
        }
    }

    private void updateIndex(IResource resource,
            IResourceDataModelEvent.ResourceDataModelEventKind kind) {
        try {
            IProject project = resource.getProject();
            // The project's manager is looked up anew for each event from the resource's project.
            IProjectRichDialogManager projectDialogManager = manager.getProjectDataModelFor(project);
            ISearchSpace searchSpace = projectDialogManager;
            if (searchSpace == null
                    || !searchSpace.isReadyForSearching()) {
                // not yet initialized or search index not yet ready
                return;
            }
            ISearchIndex index = searchSpace.getIndex();
            IIndexedObject richDialogIndexedObject = null;

            if (IResourceDataModelEvent.ResourceDataModelEventKind.REMOVED == 
                kind) {
                if (!project.isOpen()) {
                    // do nothing on closing project
                    return;
                }
                // A removed descriptor can no longer be read as a model, so the indexed object is
                // built from the resource, taking the id from its parent folder.
                richDialogIndexedObject = searchSpace.createIndexedObject(resource);
                index.delete(richDialogIndexedObject);
                LOGGER.debug("Removed dialog {0} from search index", new Object[]{resource});
            } else {
                IUserDialog dialogToUpdate = 
                    (IUserDialog)projectDialogManager.getDataModelFor(resource.getParent(), null);
                richDialogIndexedObject = searchSpace.createIndexedObject(dialogToUpdate);
                // Kinds other than ADDED and CHANGED still build the indexed object but leave the
                // index untouched.
                if (kind == IResourceDataModelEvent.ResourceDataModelEventKind.ADDED) {
                    index.add(richDialogIndexedObject);
                    LOGGER.debug("Added dialog {0} to search index", new Object[]{dialogToUpdate.getId()});
                } else if (kind == IResourceDataModelEvent.ResourceDataModelEventKind.CHANGED) {
                    index.update(richDialogIndexedObject);
                    LOGGER.debug("Updated dialog {0} in search index", new Object[]{dialogToUpdate.getId()});
                }
            }
        } catch (ResourceDataModelException ex) {
            // Both failures are only logged, so the index may then lack the dialog or still hold
            // its previous entry.
            LOGGER.warn("Dialog descriptor file could not be parsed {0}", ex, new Object[]{resource.getProjectRelativePath()});
        } catch (IndexException ex) {
            LOGGER.warn("Dialog could not be indexed {0}", ex, new Object[]{resource.getProjectRelativePath()});
        }
    }
    
    /**
     * Filled by the injectMembers call in the constructor and read by updateIndex for every
     * non-transient event.
     */
    @Inject
    private RichDialogManager manager;
}
