/*
 * Shows, in a workbench view, a tree of the references of one resource, or of the resources that
 * reference it, driven by the RootReferenceObject passed to setRootReferenceObject. A PageBook
 * switches between the virtual tree and an explanatory label, and the label is shown whenever
 * there is no input or the content provider yields no root element. The refresh and direction
 * toggle actions never edit the tree directly. They build a new RootReferenceObject from the
 * current input's root and feed it back through setRootReferenceObject. createPartControl must run
 * before any other method, because it creates the widgets and actions they use.
 */
package ch.veltavan.ivy.reference.ui.internal;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.ui.IReferenceView;
import ch.veltavan.ivy.reference.ui.RootReferenceObject;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.actions.OpenWithMenu;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;

/**
 * The Reference View is similar to the Hierarchy view in the Java perspective,
 * but shows all kinds of resources that a resource references, or that reference a resource.
 * The reference view displays the result in a tree structure.
 *
 */
public class ReferenceView extends ViewPart implements IReferenceView {

  /**
   * Holds the two pages, referenceTree and noReferencesShownLabel, and shows one at a time via
   * showPage.
   */
  private PageBook pagebook;

  // Viewers
  private Label noReferencesShownLabel;
  private Tree referenceTree;
  private TreeViewer referenceTreeViewer;
  /**
   * Created with this view, so the provider holds a reference back to it, for example for the
   * package-private setCancelEnabled.
   */
  private ReferenceTreeContentProvider treeContentProvider;

  /**
   * The same instance serves the viewer's open event, the context menu and the global Open handler
   * set in fillActionBars.
   */
  private OpenReferenceAction openAction;
  private Action cancelAction;
  // Actions
  private Action refreshAction;
  private Action showReferenceAction;
  private Action showInverseReferenceAction;
  private FocusOnSelectionAction focusOnSelectionAction;

  /**
   * Id of the separator that fillContextMenu adds inside "group.show", where
   * focusOnSelectionAction is appended.
   */
  private static final String GROUP_FOCUS = "group.focus";

  /**
   * Creates the view.
   */
  public ReferenceView()
  {
    super();
  }

  @Override
  public void setRootReferenceObject(RootReferenceObject input)
  {
    // Starts empty so that a null input, or an input without a root element, clears the content
    // description.
    String description = "";
    if (null != input)
    {
      // The toggle states follow the input, so they stay correct even when the input is set from
      // outside this view.
      showReferenceAction.setChecked(!input.isInverse());
      showInverseReferenceAction.setChecked(input.isInverse());
      pagebook.showPage(referenceTree);
      setFocus();
      referenceTreeViewer.setInput(input);
      // Level 2 expands the root and shows its direct children.
      referenceTreeViewer.expandToLevel(2);
      // Read after setInput, because the provider only knows the root once the input is set; null
      // falls back to the label page.
      DeferredReferenceWrapper root = treeContentProvider.getRootElement();
      if (null != root)
      {
        referenceTreeViewer.setSelection(new StructuredSelection(root), true);
        StringBuilder builder = new StringBuilder();
        if (input.isInverse())
        {
          builder.append("Inverse references of ");
        }
        else
        {
          builder.append("References of ");
        }
        IReference reference = root.getReference();
        builder.append(reference.getKind().getKindName());
        builder.append(" '");
        builder.append(reference.getName());
        builder.append("'");
        // For a root named Main with namespace a.b inside project P, this yields "References of
        // <kind name> 'Main' - a.b [P]".
        String namespace = reference.getNamespace();
        if (null != namespace && namespace.length() > 0)
        {
          builder.append(" - ");
          builder.append(namespace);
        }
        // Identity check: the project suffix is left out when the reference is its own project
        // reference, for example when a project itself is the root.
        if (reference.getProjectReference() != reference)
        {
          builder.append(" [");
          builder.append(reference.getProjectReference().getName());
          builder.append("]");
        }
        description = builder.toString();
      }
      else
      {
        pagebook.showPage(noReferencesShownLabel);
        setFocus();
      }
    }
    else
    {
      pagebook.showPage(noReferencesShownLabel);
      setFocus();
    }
    setContentDescription(description);
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize
   * it.
   */
  public void createPartControl(Composite parent)
  {
    pagebook = new PageBook(parent, SWT.NONE);
    // VIRTUAL lets the tree create items lazily; hash lookup speeds the viewer's element-to-item
    // mapping on updates.
    referenceTree = new Tree(pagebook, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
    referenceTree.setLinesVisible(true);
    referenceTree.setHeaderVisible(false);
    referenceTreeViewer = new TreeViewer(referenceTree);
    treeContentProvider = new ReferenceTreeContentProvider(this);
    referenceTreeViewer.setContentProvider(treeContentProvider);
    referenceTreeViewer.setLabelProvider(new ReferenceTreeLabelProvider());
    referenceTreeViewer.setUseHashlookup(true);

    // Default page until an input with a root element is set.
    noReferencesShownLabel = new Label(pagebook, SWT.LEFT | SWT.TOP | SWT.WRAP);
    noReferencesShownLabel
            .setText("To display References, select a Project, Business Process, Callable Process, User Dialog, or Composite Element, and choose the 'Show Reference' or 'Show Inverse Reference' menu option.");
    pagebook.showPage(noReferencesShownLabel);
    // makeActions must run first, since the menus and action bars add the actions it creates and
    // it needs referenceTreeViewer for the open listener.
    makeActions();
    hookContextMenu();
    contributeToActionBars();
    fillActionBars();
  }

  /**
   * Passing the focus request to the page book.
   */
  public void setFocus()
  {
    pagebook.setFocus();
  }

  /**
   * Disposes the view part.
   */
  @Override
  public void dispose()
  {
    super.dispose();
  }

  /**
   * Returns the current selection of the reference tree.
   */
  public ISelection getSelection()
  {
    return referenceTreeViewer.getSelection();
  }

  /**
   * Sets the enablement state of the cancel calculation action.
   *
   * @param enabled <code>true</code> the cancel action will be enabled,
   *                otherwise disabled
   */
  void setCancelEnabled(boolean enabled)
  {
    // Valid only after createPartControl, since cancelAction is created in makeActions.
    cancelAction.setEnabled(enabled);
  }

  private void makeActions()
  {

    openAction = new OpenReferenceAction(this);
    // Double-click or Enter on a tree item runs the same open logic as the menu entry.
    referenceTreeViewer.addOpenListener(event -> openAction.run());

    // run is overridden, so the inherited workspace refresh is not done; the view rebuilds its own
    // input instead.
    refreshAction = new RefreshAction(getSite())
    {
      @Override
      public void run()
      {
        ReferenceView.this.refresh();
      }
    };
    // Binds the standard refresh command, so its key binding triggers this action.
    refreshAction.setActionDefinitionId("org.eclipse.ui.file.refresh"); //$NON-NLS-1$
    refreshAction.setImageDescriptor(
            ImageDescriptor.createFromImage(IconFactory.get(Display.getCurrent()).getRefresh(Size.SIZE_16)));

    cancelAction = new Action()
    {
      @Override
      public void run()
      {
        treeContentProvider.cancelJobs();
      }
    };
    cancelAction.setText("Cancel Current Calculation");
    cancelAction.setImageDescriptor(ImageDescriptor.createFromImage(
            IconFactory.get(Display.getCurrent()).getMediaStopRed(Size.SIZE_16)));
    // Starts disabled; only setCancelEnabled switches it.
    cancelAction.setEnabled(false);

    showReferenceAction = new Action()
    {
      @Override
      public void run()
      {
        // setInverse does nothing when the current input already has the requested direction or
        // when there is no input.
        setInverse(false);
      }
    };
    showReferenceAction.setText("Show References");
    showReferenceAction.setImageDescriptor(ReferenceUIActivator
            .getImageDescriptor("icons/references.gif"));
    showReferenceAction.setChecked(true);

    showInverseReferenceAction = new Action()
    {
      @Override
      public void run()
      {
        setInverse(true);
      }
    };
    showInverseReferenceAction.setText("Show Inverse References");
    showInverseReferenceAction.setImageDescriptor(ReferenceUIActivator
            .getImageDescriptor("icons/inverse_references.gif"));
    showInverseReferenceAction.setChecked(true);
    showInverseReferenceAction.setChecked(false);

    focusOnSelectionAction = new FocusOnSelectionAction(this);
  }

  private void hookContextMenu()
  {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied on each show and rebuilt by fillContextMenu, so enablement and the Open
    // With entry match the current selection.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(this::fillContextMenu);
    Menu menu = menuMgr.createContextMenu(referenceTreeViewer.getControl());
    referenceTreeViewer.getControl().setMenu(menu);
    // Registration lets other plug-ins contribute items, which land in the "additions" separator.
    getSite().registerContextMenu(menuMgr, referenceTreeViewer);
  }

  private void contributeToActionBars()
  {
    IActionBars actionBars = getViewSite().getActionBars();
    // Makes the workbench Refresh command run this view's refresh while the view is active.
    actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
    fillLocalPullDown(actionBars.getMenuManager());
    fillLocalToolBar(actionBars.getToolBarManager());
  }

  private void fillLocalPullDown(IMenuManager manager)
  {
    manager.add(refreshAction);
    manager.add(cancelAction);
    manager.add(new Separator());
    manager.add(showReferenceAction);
    manager.add(showInverseReferenceAction);
    manager.add(new Separator());
  }

  private void fillContextMenu(IMenuManager menu)
  {
    // Fixes the order of the groups (goto, open, show), so the later appendToGroup calls place
    // items at these positions.
    menu.add(new GroupMarker("group.goto"));
    menu.add(new Separator("group.open"));
    menu.add(new GroupMarker("group.show"));

    menu.appendToGroup("group.show", refreshAction);
    menu.appendToGroup("group.show", new Separator(GROUP_FOCUS));

    // Enablement is recomputed on every show, because the selection may have changed since the
    // last one.
    openAction.setEnabled(openAction.checkEnabled());
    menu.appendToGroup("group.open", openAction);

    // Open With menu
    addOpenWithMenu(menu);

    if (focusOnSelectionAction.canActionBeAdded())
    {
      menu.appendToGroup(GROUP_FOCUS, focusOnSelectionAction);
    }

    // Other plug-ins can contribute their actions here
    menu.add(new Separator("additions"));
  }

  /**
   * Add an Open With menu for a single selection
   */
  private void addOpenWithMenu(IMenuManager menu)
  {
    // Offers Open With only for a single structured selection whose element adapts to an IFile;
    // every other case adds nothing.
    ISelection selection = getSelection();
    if (selection.isEmpty() || !(selection instanceof IStructuredSelection))
    {
      return;
    }
    IStructuredSelection ss = (IStructuredSelection) selection;
    if (ss.size() != 1)
    {
      return;
    }
    Object o = ss.getFirstElement();
    if (o instanceof IAdaptable)
    {
      IAdaptable element = (IAdaptable) o;
      // An element that is not IAdaptable, or that adapts to something other than an IFile, leaves
      // the submenu out.
      Object resource = element.getAdapter(IResource.class);
      if (!(resource instanceof IFile))
      {
        return;
      }
      // Create menu
      IMenuManager submenu = new MenuManager("Open With");
      submenu.add(new OpenWithMenu(getSite().getPage(), (IFile) resource));
      menu.appendToGroup("group.open", submenu);

    }
  }

  private void fillLocalToolBar(IToolBarManager manager)
  {
    manager.add(refreshAction);
    manager.add(cancelAction);
    manager.add(showReferenceAction);
    manager.add(showInverseReferenceAction);
  }

  private void fillActionBars()
  {
    IActionBars actionBars = getViewSite().getActionBars();
    // Routes the Java tools' Open action id to openAction, so that command opens the selected
    // reference while this view is active.
    actionBars.setGlobalActionHandler("org.eclipse.jdt.ui.actions.Open", openAction);
  }

  public void refresh()
  {
    // Passes a new RootReferenceObject rather than the old one, so the viewer gets a fresh input
    // object for the same root and direction.
    Object input = referenceTreeViewer.getInput();
    if (input instanceof RootReferenceObject)
    {
      RootReferenceObject oldReference = (RootReferenceObject) input;
      setRootReferenceObject(new RootReferenceObject(oldReference.getRoot(), oldReference.isInverse()));
    }
  }

  public void setInverse(boolean inverse)
  {
    Object input = referenceTreeViewer.getInput();
    // Rebuilds only when the direction really changes; with no input the call is a no-op.
    if (input instanceof RootReferenceObject && ((RootReferenceObject) input).isInverse() != inverse)
    {
      setRootReferenceObject(new RootReferenceObject(((RootReferenceObject) input).getRoot(), inverse));
    }
  }

  /**
   * Reports false when the view has no RootReferenceObject input yet.
   */
  public boolean isInverse()
  {
    Object input = referenceTreeViewer.getInput();
    if (input instanceof RootReferenceObject)
    {
      return ((RootReferenceObject) input).isInverse();
    }
    return false;
  }

  /**
   * An internal action used to open a reference.
   */
  static class OpenReferenceAction extends OpenFileAction
  {

    private final ReferenceView referenceView;

    /**
     * Creates a new action to open a reference
     *
     * @param part the view on which to operate
     */
    public OpenReferenceAction(ReferenceView part)
    {
      // OpenFileAction is bound to the view's workbench page, which run also uses to open editors.
      super(part.getSite().getPage());
      referenceView = part;
      setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.open.editor");
    }

    /**
     * Checks if the action gets enabled for the current selection. The method
     * enables the action if the current selection is exactly one reference
     * whose resource is an existing file.
     *
     * @return <code>true</code> if the action gets enabled
     */
    public boolean checkEnabled()
    {
      // Uses the same test as run, so the menu entry is enabled exactly when run would open
      // something.
      IReference reference = getSelectedReference();
      if (null == reference)
      {
        return false;
      }
      IFile file = getFile(reference);
      if (null != file && file.exists())
      {
        return true;
      }
      return false;
    }

    /**
     * The selected reference
     *
     * @return the reference if exactly one reference is selected, otherwise <code>null</code>
     */
    private IReference getSelectedReference()
    {
      // Assumes the tree viewer's selection is structured, which getSelection returns from
      // referenceTreeViewer.
      Object[] selected = ((IStructuredSelection) referenceView.getSelection()).toArray();
      if (1 == selected.length)
      {
        Object element = selected[0];
        // Multiple selections, and elements that are not DeferredReferenceWrapper, give null,
        // which disables and skips opening.
        if (element instanceof DeferredReferenceWrapper)
        {
          return ((DeferredReferenceWrapper) element).getReference();
        }
      }
      return null;
    }

    private static IFile getFile(IReference reference)
    {
      // Resources that are not files, such as projects or folders, give null, so they cannot be
      // opened.
      IResource resource = reference.getResource();
      if (resource instanceof IFile)
      {
        return (IFile) resource;
      }
      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
      IReference reference = getSelectedReference();
      if (null == reference)
      {
        return;
      }
      IFile file = getFile(reference);
      if (null != file && file.exists())
      {
        // A null editor id leaves the choice to the IDE's default editor lookup for the file.
        String editorId = reference.getDefaultEditorId();
        try
        {
          if (null == editorId)
          {
            // use default or fail if none is registered
            IDE.openEditor(referenceView.getSite().getPage(), file);
          }
          else
          {
            IDE.openEditor(referenceView.getSite().getPage(), file, editorId);
          }
        }
        catch (PartInitException ex)
        {
          // Open failures are shown to the user with the exception's status instead of being
          // thrown out of the action.
          ErrorDialog.openError(referenceView.getSite().getShell(), "Open Reference",
                  "The editor could not be opened.", ex.getStatus());
        }
      }
    }
  }
}
