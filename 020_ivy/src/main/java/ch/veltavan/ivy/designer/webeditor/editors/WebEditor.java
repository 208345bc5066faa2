/*
 * Multi-page sash editor for web pages that hosts a single source editor page and hands saving,
 * dirty state, part name and most adapter requests to it. init checks the file input before
 * anything else, then createPages builds the SourceEditor, registers this part as its property
 * listener and adds it as a page, which also activates the page's nested key bindings. Property
 * events from the source page are relayed: an input change is copied into this part and its title
 * change is fired later on the display thread, while other events are re-fired at once. dispose
 * detaches and releases the source page and the property sheet page, then marks the part as
 * disposed.
 */
package ch.veltavan.ivy.designer.webeditor.editors;

import ch.veltavan.ivy.designer.webeditor.JavaFx;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GraphicalEditor;
import ch.veltavan.ivy.designer.webeditor.editors.properties.WebEditorTabbedPropertySheetPage;
import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;
import ch.veltavan.log.Logger;

import java.io.InputStream;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.jst.jsf.common.ui.internal.utils.ResourceUtils;
import org.eclipse.jst.pagedesigner.jsp.core.pagevar.IPageVariablesProvider;
import org.eclipse.jst.pagedesigner.jsp.core.pagevar.adapter.IDocumentPageVariableAdapter;
import org.eclipse.jst.pagedesigner.ui.common.sash.SashEditorPart;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class WebEditor extends SashEditorPart
    implements
      IPropertyListener,
      ITabbedPropertySheetPageContributor
{

    private static final Logger LOGGER = Logger.getClassLogger(WebEditor.class);

    public static final String EDITOR_ID = "ch.veltavan.ivy.designer.webeditor";

    public static final String TABBED_PROPERTIES_CONTRIBUTOR_ID = "ch.veltavan.ivy.designer.webeditor.tabPropertyContributor";

    /**
     * Random id, distinct for each editor instance; it is handed to the source page in createPages
     * and returned by getInstanceId.
     */
    private final String fInstanceId = UUID.randomUUID().toString();

    private SourceEditor sourceEditor;

    /**
     * Created lazily by getPropertySheetPage and rebuilt when its control is gone; disposed and
     * cleared in dispose.
     */
    private IPropertySheetPage tabbedPropSheet;

    /**
     * The graphical page; this editor creates the source page only, so it stays null and
     * hasGraphicalView answers false.
     */
    private GraphicalEditor graphicalEditor;

    private final DefaultEditDomain editDomain = new DefaultEditDomain(this);

    /**
     * Starts in SOURCE mode and is only stored and returned; this class does not act on its value.
     */
    private EditorMode designerMode = EditorMode.SOURCE;

    /**
     * Set in dispose before super.dispose runs, so isDisposed reports true from that point on.
     */
    private boolean disposed;

    @Override
    public String getContributorId()
    {
        return TABBED_PROPERTIES_CONTRIBUTOR_ID;
    }

    /**
     * Creates the source editor page and brings the property sheet to the front.
     * @throws org.eclipse.ui.PartInitException
     */
    @Override
    protected void createPages() throws PartInitException
    {
        // The source page shares this editor's instance id and gets a back reference to it;
        // registering this part as its listener is what lets propertyChanged relay its dirty and
        // input events.
        sourceEditor = new SourceEditor(fInstanceId);
        sourceEditor.setEditorPart(this);
        sourceEditor.addPropertyListener(this);
        addPage(sourceEditor, getEditorInput());

        // Shows the workbench Properties view by its id and focuses it; if the view cannot be
        // opened, showView throws PartInitException and it propagates out of createPages.
        IViewPart view = getSite().getPage().showView("org.eclipse.ui.views.PropertySheet");
        view.setFocus();
    }

    @Override
    public void addPage(IEditorPart editor, IEditorInput input) throws PartInitException
    {
        super.addPage(editor, input);

        // Activates the nested key binding service for the page just added; this is skipped when
        // the site's service is not nestable or the editor is null.
        activeKeyBindingService(editor);
    }

    private void activeKeyBindingService(IEditorPart editor)
    {
        IKeyBindingService keyBindingService = getSite().getKeyBindingService();
        if (keyBindingService instanceof INestableKeyBindingService && editor != null)
        {
            ((INestableKeyBindingService) keyBindingService).activateKeyBindingService(editor.getEditorSite());
        }
    }

    @Override
    public void dispose()
    {
        // The listener is removed and the back reference cleared before the page is disposed, so
        // events it fires while disposing no longer reach this part; with the field set to null,
        // isDirty, getPartName and isSaveAsAllowed fall back to their defaults.
        if (sourceEditor != null)
        {
            sourceEditor.removePropertyListener(this);
            sourceEditor.setEditorPart(null);
            sourceEditor.dispose();
            sourceEditor = null;
        }
        if (tabbedPropSheet != null)
        {
            tabbedPropSheet.dispose();
            tabbedPropSheet = null;
        }
        disposed = true;
        super.dispose();
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {
        // doSave and doSaveAs use sourceEditor without a null check, so they must only be called
        // after createPages and before dispose.
        sourceEditor.doSave(monitor);
    }

    @Override
    public void doSaveAs()
    {
        sourceEditor.doSaveAs();
    }

    /**
     * Rejects file inputs that do not exist or cannot be read.
     */
    private void editorInputIsAcceptable(IEditorInput input) throws PartInitException
    {

        // Only file inputs are checked; any other kind of input is accepted as it is.
        if (input instanceof IFileEditorInput)
        {
            IFileEditorInput editorInput = (IFileEditorInput) input;

            if (fileDoesNotExist(editorInput))
            {
                throw new PartInitException("Resource " + input.getName() + " does not exist.");
            }

            // A file that exists but cannot be opened gets a local refresh at depth zero to resync
            // the workspace resource, and opening still fails; a failing refresh is only logged.
            if (fileIsNotReadable(editorInput))
            {
                try
                {
                    editorInput.getFile().refreshLocal(0, new NullProgressMonitor());
                }
                catch (CoreException ce)
                {
                    LOGGER.error(ce.getMessage(), ce);
                }
                throw new PartInitException("Editor could not be open on " + input.getName());
            }
        }
    }

    private boolean fileDoesNotExist(IFileEditorInput input)
    {
        // Returns true when either the editor input or its underlying workspace file reports that
        // it does not exist.
        if (input.exists() && input.getFile().exists())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private boolean fileIsNotReadable(IFileEditorInput input)
    {
        InputStream inStream = null;
        try
        {
            // Readability is probed by actually opening the contents with force set, so an
            // out-of-sync file is not counted as unreadable; a CoreException means unreadable, and
            // the finally block closes the stream whether or not it was opened.
            inStream = input.getFile().getContents(true);
        }
        catch (CoreException e)
        {
            return true;
        }
        finally
        {
            ResourceUtils.ensureClosed(inStream);
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class key)
    {
        Object result = null;
        // we have a request for the property sheet
        if (key == IPropertySheetPage.class)
        { return getPropertySheetPage(); }
        if (key == IPageVariablesProvider.class)
        {
            // Fetches the source model, asks its DOM document for the page-variable adapter, then
            // releases the model from edit right away; the adapter is returned only if it
            // implements IPageVariablesProvider, otherwise null. The cast assumes the model is an
            // IDOMModel.
            IStructuredModel model = sourceEditor.getSourceEditorModel();
            INodeAdapter obj = ((IDOMModel) model).getDocument().getAdapterFor(IDocumentPageVariableAdapter.class);
            model.releaseFromEdit();
            if (obj instanceof IPageVariablesProvider)
            { return obj; }
            return null;
        }
        // A StructuredTextEditor request returns the source page itself; every other key goes to
        // the source page, and the answer is null before createPages or after dispose.
        if (key == StructuredTextEditor.class)
        { return sourceEditor; }
        if (sourceEditor != null)
        {
            result = sourceEditor.getAdapter(key);
        }
        return result;
    }

    public String getTitle()
    {
        if (getEditorInput() != null)
        {
            return getEditorInput().getName();
        }
        return null;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        // super.init must run first so getSite works; an unacceptable input then aborts with
        // PartInitException, while failures in setInput or in activating the page designer context
        // are only logged, and the part name is set from the input either way.
        super.init(site, input);
        editorInputIsAcceptable(input);

        try
        {
            setInput(input);

            IContextService contextService = getSite().getService(IContextService.class);
            contextService.activateContext("org.eclipse.jst.pagedesigner.editorContext");
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
        }
        setPartName(input.getName());
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        if ((sourceEditor != null) && (sourceEditor.isSaveAsAllowed()))
        {
            return true;
        }
        return false;
    }

    /**
     * @see org.eclipse.ui.ISaveablePart#isSaveOnCloseNeeded ()
     */
    @Override
    public boolean isSaveOnCloseNeeded()
    {
        // Without a source page this falls back to isDirty, which is false in that case, so no
        // save is requested.
        if (sourceEditor != null)
        {
            return sourceEditor.isSaveOnCloseNeeded();
        }
        return isDirty();
    }

    private void postOnDisplayQue(Runnable runnable)
    {
        // The runnable is posted asynchronously to the display of the first workbench window; with
        // no windows it runs at once on the calling thread.
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        if (windows != null && windows.length > 0)
        {
            Display d = windows[0].getShell().getDisplay();
            d.asyncExec(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    @Override
    public void propertyChanged(Object source, int propId)
    {
        switch (propId)
        {
          case IEditorPart.PROP_INPUT:
            // Only events from the source page are handled; events from any other source are
            // dropped in both branches.
            if (source.equals(sourceEditor))
            {
                // Inputs are compared by reference; when the source page has switched input, this
                // part adopts it, and setInput renames the part, while PROP_TITLE is fired later
                // through the display queue instead of inside this callback.
                if (sourceEditor.getEditorInput() != this.getEditorInput())
                {
                    setInput(sourceEditor.getEditorInput());
                    Runnable runnable = () -> firePropertyChange(PROP_TITLE);

                    postOnDisplayQue(runnable);
                }
            }
            break;
          default:
            if (source.equals(sourceEditor))
            {
                // Other ids, such as PROP_DIRTY, are re-fired as this part's own, so listeners on
                // this editor see the change.
                firePropertyChange(propId);
            }
            break;
        }

    }

    @Override
    protected void setInput(IEditorInput input)
    {
        super.setInput(input);
        // The input must not be null, since its name becomes the part name.
        setPartName(input.getName());
    }

    @Override
    public boolean isDirty()
    {
        if (sourceEditor == null)
        {
            return false;
        }
        return sourceEditor.isDirty();
    }

    @Override
    public String getPartName()
    {
        // Once the source page exists, the reported name is the page's own and not the one stored
        // by setPartName.
        if (sourceEditor != null)
        {
            return sourceEditor.getPartName();
        }
        else
        {
            return super.getPartName();
        }
    }

    public SourceEditor getSourceEditor()
    {
        return sourceEditor;
    }

    private Object getPropertySheetPage()
    {
        // The page is recreated when it is missing or its control is null or disposed; otherwise
        // every caller gets the same instance.
        if ((tabbedPropSheet == null) || (tabbedPropSheet.getControl() == null) || tabbedPropSheet.getControl().isDisposed())
        {
            tabbedPropSheet = new WebEditorTabbedPropertySheetPage(
                    this);
        }
        return this.tabbedPropSheet;
    }

    public String getInstanceId()
    {
        return fInstanceId;
    }

    public GraphicalEditor getGraphicalEditor()
    {
        return graphicalEditor;
    }

    public boolean hasGraphicalView()
    {
        return graphicalEditor != null;
    }

    public DefaultEditDomain getEditDomain()
    {
        return editDomain;
    }

    public EditorMode getDesignerMode()
    {
        return designerMode;
    }

    public void setDesignerMode(EditorMode mode)
    {
        designerMode = mode;
    }

    public boolean isFocusOnGraphicalEditor()
    {
        // The active nested page is compared by reference; while graphicalEditor is null this
        // always answers false.
        return graphicalEditor != null && getActiveEditor() == graphicalEditor;
    }

    public boolean isFocusOnSourceEditor()
    {
        return sourceEditor != null && getActiveEditor() == sourceEditor;
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * Whether JavaFX is there for the graphical parts (web view, icon browser).
     */
    public static boolean hasFxSupport()
    {
        return JavaFx.isSupported();
    }
}
