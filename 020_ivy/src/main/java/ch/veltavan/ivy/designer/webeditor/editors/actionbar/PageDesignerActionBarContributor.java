/*
 * Action bar contributor for the web editor that joins its superclass's nested-editor
 * contributions with two extras: an extended contributor read from the extensions declared for the
 * web editor id, and a source viewer contributor. Each menu, toolbar, status line and update call
 * is passed on to the extended contributor when one was found. When the inner active page changes,
 * the source viewer contributor is pointed at the StructuredTextEditor with its viewer-specific
 * actions enabled, or at the remembered WebEditor with them disabled for any other page.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jst.pagedesigner.ui.common.sash.NestedEditorActionBarContributor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.ExtendedEditorActionBuilder;
import org.eclipse.wst.sse.ui.internal.IExtendedContributor;
import org.eclipse.wst.sse.ui.internal.ISourceViewerActionBarContributor;

public class PageDesignerActionBarContributor extends NestedEditorActionBarContributor
    implements
      IExtendedContributor
{

    /**
     * Last WebEditor given to setActiveEditor; it is kept when another kind of editor becomes
     * active, cleared in dispose, and used as the target when a non-source page is active.
     */
    private WebEditor webEditor = null;

    private final IExtendedContributor extendedContributor;

    private final ISourceViewerActionBarContributor sourceViewerActionBarContributor= new SEActionContributor();

    /**
     * Creates the action contributor and finds the extended contributor
     * if any is registered for this editor. 
     */
    public PageDesignerActionBarContributor()
    {
        ExtendedEditorActionBuilder builder = new ExtendedEditorActionBuilder();
        // Reads the action extensions declared for the web editor id; each forwarding method
        // guards against a null result.
        extendedContributor = builder.readActionExtensions(WebEditor.EDITOR_ID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jst.pagedesigner.ui.common.sash.NestedEditorActionBarContributor
     * #init (org.eclipse.ui. IActionBars)
     */
    @Override
    public void init(IActionBars actionBars)
    {
        // Runs super.init first, then hands the same action bars and page to the source viewer
        // contributor and appends a separator after the superclass's toolbar items; null action
        // bars skip both steps.
        super.init(actionBars);
        if (actionBars != null)
        {
            initSourceViewerActionContributor(actionBars);

            IToolBarManager toolBarManager = actionBars
                    .getToolBarManager();
            toolBarManager.add(new Separator());
        }
    }

    private void initSourceViewerActionContributor(IActionBars actionBars)
    {
        if(sourceViewerActionBarContributor != null)
        {
            sourceViewerActionBarContributor.init(actionBars, getPage());
        }
    }

    /**
     * Dispose the contributions.
     */
    @Override
    public void dispose()
    {
        // Superclass contributions are disposed first, then the extended and source viewer
        // contributors, and the editor reference is dropped.
        super.dispose();
        if (extendedContributor != null)
        {
            extendedContributor.dispose();
        }
        if(sourceViewerActionBarContributor != null)
        {
            sourceViewerActionBarContributor.dispose();
        }
        webEditor = null;
    }

    /**
     * Contributes to the menu and adds any extended contribution. 
     */
    @Override
    public final void contributeToMenu(IMenuManager menu)
    {
        super.contributeToMenu(menu);
        if (extendedContributor != null)
        {
            extendedContributor.contributeToMenu(menu);
        }
    }

    /**
     * Contributes to the context menu and adds any extended contribution.
     */
    @Override
    public final void contributeToPopupMenu(IMenuManager menu)
    {
        // There is no superclass call here, so the context menu gets only the extended
        // contribution.
        if (extendedContributor != null)
        {
            extendedContributor.contributeToPopupMenu(menu);
        }
    }

    /**
     * Contributes to the toolbar and adds any extended contribution. 
     */
    @Override
    public final void contributeToToolBar(IToolBarManager toolBarManager)
    {
        super.contributeToToolBar(toolBarManager);
        if (extendedContributor != null)
        {
            extendedContributor.contributeToToolBar(toolBarManager);
        }
    }

    /**
     * Contributes to the status line and adds any extended contribution.
     */
    @Override
    public final void contributeToStatusLine(IStatusLineManager manager)
    {
        super.contributeToStatusLine(manager);
        if (extendedContributor != null)
        {
            extendedContributor.contributeToStatusLine(manager);
        }
    }

    /**
     * Updates the toolbar actions for extended contribution.
     */
    @Override
    public void updateToolbarActions()
    {
        if (extendedContributor != null)
        {
            extendedContributor.updateToolbarActions();
        }
    }

    /**
     * Updates the active editor and calls extended contribution.
     * @param targetEditor
     */
    @Override
    public void setActiveEditor(IEditorPart targetEditor)
    {
        // Only WebEditor instances are remembered; the toolbar is refreshed after the superclass
        // switch and before the extended contributor learns the new editor.
        if ((targetEditor instanceof WebEditor))
        {
            final WebEditor targetWebEditor = (WebEditor) targetEditor;
            webEditor = targetWebEditor;
        }
        super.setActiveEditor(targetEditor);

        updateToolbarActions();
        if (extendedContributor != null)
        {
            extendedContributor.setActiveEditor(targetEditor);
        }
    }

    /**
     * Updates the action-bar when the active page of the inner editor changes.
     */
    @Override
    public void setInnerActivePage(IEditorPart activeEditor)
    {
        // The toolbar and action bars are refreshed before the page kind is chosen; a null page
        // leaves the source viewer contributor unchanged.
        updateToolbarActions();
        IActionBars actionBars = getActionBars();
        if (actionBars != null)
        {
            actionBars.updateActionBars();
        }

        if (activeEditor instanceof StructuredTextEditor)
        {
            StructuredTextEditor textEditor = (StructuredTextEditor) activeEditor;
            activateSourcePage(textEditor);
        }
        else if (activeEditor != null)
        {
            activateDesignPage();
        }
    }

    private void activateDesignPage()
    {
        if(sourceViewerActionBarContributor!= null)
        {
            // webEditor is still null here if no WebEditor has been activated yet.
            sourceViewerActionBarContributor.setActiveEditor(webEditor);
            sourceViewerActionBarContributor.setViewerSpecificContributionsEnabled(false);
        }
    }

    private void activateSourcePage(StructuredTextEditor activeEditor)
    {
        if(sourceViewerActionBarContributor!= null)
        {
            sourceViewerActionBarContributor.setActiveEditor(activeEditor);
            sourceViewerActionBarContributor.setViewerSpecificContributionsEnabled(true);
        }
    }
}
