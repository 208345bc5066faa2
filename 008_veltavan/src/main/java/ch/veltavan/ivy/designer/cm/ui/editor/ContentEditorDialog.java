/*
 * Shows a content-object chooser as a JFace tray dialog. When the tree is enabled, the left pane
 * lists the current CMS plus the CMSs of its required projects, and each tree selection change
 * updates the last selected object that callers read after the dialog closes. The static browse
 * and creator entry points build an initial selection from a URI, then open a blocking modal
 * dialog or run the add-content-objects action. The AWT variants schedule that work asynchronously
 * on the shell's display. Modeless dialogs take the lowest free id from a shared bit set so each
 * keeps its own saved bounds, and the id is freed when the dialog area is disposed.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.AddContentObjectsImpl;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.ContentSelectionComposite;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ContentEditorDialog extends TrayDialog implements ISelectionChangedListener
{
  /**
   * First-open size, used when no saved bounds section exists for this dialog's settings name.
   */
  private static final Point DEFAULT_DIALOG_SIZE = new Point(930, 800);
  /**
   * Ids held by the open modeless dialogs, shared by all instances. A bit is set on construction
   * and cleared on dispose, so a new dialog reuses the lowest freed id: with 0 and 1 taken and 0
   * released, the next dialog gets 0.
   */
  private static BitSet usedContentEditorDialogIds = new BitSet();
  
  private ContentSelectionComposite fContentSelectionComposite;
  /**
   * Last object picked in the tree; null until a selection arrives, and null again after a CMS
   * node or an empty selection.
   */
  private ContentObject fCurrentObject = null;
  private final ContentManagementSystem currentCms;
  private final boolean fShowButtons;
  private final boolean fShowTree;
  /**
   * Object or value to highlight once the dialog is built; its isEmpty result is also passed on
   * when the tree restores the user's earlier selection.
   */
  private final ContentEditorSelection fInitialSelection;
  private final boolean fModal;
  
  /**
   * lowest free id of the open modeless dialogs, -1 for modal dialogs
   */
  private int currentDialogCount;

  public ContentEditorDialog(Shell parentShell, ContentManagementSystem cms, 
          boolean showTree, boolean showButtons, ContentEditorSelection initialSelection, boolean modal)
  {
    super(parentShell);
    
    // Every dialog is closable, titled, bordered, resizable and maximizable; modality is added
    // below only for modal ones.
    int shellStyle = SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.MAX;

    this.fModal = modal;
    if (fModal)
    {
      shellStyle |= SWT.APPLICATION_MODAL;
      currentDialogCount = -1;
    }
    else
    {
      // The lowest unused id is claimed at once, so a dialog constructed next can't get the same
      // bounds settings name.
      currentDialogCount = usedContentEditorDialogIds.nextClearBit(0);
      usedContentEditorDialogIds.set(currentDialogCount);
    }
    setShellStyle(shellStyle);

    currentCms = cms;
    fShowTree = showTree;
    fShowButtons = showButtons;
    fInitialSelection = initialSelection;
  }

  @Override
  protected Point getInitialSize()
  {
    Point initialSize;
    
    // A saved section means the dialog was sized before, so the inherited size, which reads the
    // stored bounds, is used; otherwise the fixed default applies.
    if (DesignerIDEPlugin.getDefault().hasDialogSettingsSection(getDialogBoundsSettingsName()) )
    {
      initialSize = super.getInitialSize();
    }
    else
    {
      initialSize = DEFAULT_DIALOG_SIZE;
    }
    
    return initialSize;
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    // Without the tree, fContentSelectionComposite stays null, which both the dispose listener and
    // the deferred selection check for.
    if (fShowTree)
    {
      SashForm sash = new SashForm(parent, SWT.HORIZONTAL);

      // Requires an active workbench window and page; the active part is handed to the selection
      // composite.
      IWorkbenchPart activePart = PlatformUI.getWorkbench()
              .getActiveWorkbenchWindow().getActivePage().getActivePart();
      
      fContentSelectionComposite = new ContentSelectionComposite(sash,
              SWT.BORDER, activePart);
      
      fContentSelectionComposite.getTreeComposite().setActivated(true);
      // The tree lists the dialog's own CMS first, then every CMS found for the projects it
      // requires.
      fContentSelectionComposite.setCmsGetter(
              () -> 
              {
                ArrayList<ContentManagementSystem> listCms = new ArrayList<ContentManagementSystem>();
                listCms.add(currentCms);
                listCms.addAll(ContentManagementManager.findAllCmsFromRequiredProjectsFor(currentCms));
                return listCms;
              });
      
      // Earlier tree state is restored before the selection listener is added.
      fContentSelectionComposite.restoreStateFromDialogSetting();
      fContentSelectionComposite.restoreUserSelection(fInitialSelection.isEmpty());
      
      fContentSelectionComposite.getTreeComposite().getSelectionProvider()
              .addSelectionChangedListener(this);
      // Opening an object in the tree closes the dialog as OK; the returned object comes from
      // fCurrentObject, already set by selectionChanged, not from the opener's argument.
      fContentSelectionComposite.getTreeControl().setCoOpener(contentObject ->
      {
        setReturnCode(Window.OK);
        close();
      });
    
      GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
      sash.setLayoutData(gridData);
      
      fContentSelectionComposite.getTreeComposite().setAllColumnsLoaded(true);
    }
      
    // Tied to the parent's disposal, so saving tree state, detaching this listener and releasing
    // the dialog id happen however the dialog is closed.
    parent.addDisposeListener(e ->
    {
      if (fContentSelectionComposite != null)
      {
        fContentSelectionComposite.storeStateInDialogSetting();
        fContentSelectionComposite.getTreeComposite().getSelectionProvider()
                .removeSelectionChangedListener(this);
        fContentSelectionComposite.getTreeComposite().dispose();
      }
      if (!fModal)
      {
        // Frees the id so a later modeless dialog can reuse it and its saved bounds.
        usedContentEditorDialogIds.clear(currentDialogCount);
      }
    });
    
    getShell().setText(fShowTree ? "Choose a content object" : "Content Object Editor");
    
    // Selection is deferred to a later UI event-loop turn, after the dialog area has been built;
    // the null check covers dialogs without a tree.
    if (!fInitialSelection.isEmpty())
    {
      new SwtRunnable()
      {
        @Override
        public void run()
        {
          if (fContentSelectionComposite != null) {
            fContentSelectionComposite.setSelection(fInitialSelection);
          }
        }
      }.asyncExec();
    }
    
    PlatformUI.getWorkbench()
            .getHelpSystem().setHelp(parent, "ch.veltavan.ivy.designer.help.ContentEditor");
    
    return parent;
  }

  @Override
  protected Control createButtonBar(Composite parent)
  {
    Control buttons = null;
    // With buttons hidden, no bar is created and the parent itself is returned as the bar control.
    if (fShowButtons)
    {
      buttons = super.createButtonBar(parent);
      // Must follow the bar's creation, since getButton finds the OK button only after it exists.
      updateImmutableState();
    }
    else
    {
      buttons = parent;
    }
    return buttons;
  }

  private void updateImmutableState()
  {
    Button okButton = getButton(IDialogConstants.OK_ID);
    if (okButton != null)
    {
      // OK is disabled while the CMS's project is immutable, so the tree can be browsed but the
      // choice not confirmed.
      okButton.setEnabled(!CmsHelper.isProjectImmutable(currentCms));
    }
  }

  public ContentObject getLastSelectedObject()
  {
    return fCurrentObject;
  }

  /**
   * Blocks until the dialog closes and returns the chosen object, or null on cancel; a null uri
   * opens with no preset selection.
   */
  public static ContentObject browseSWT(Shell parent,
          ContentManagementSystem cms, String uri)
  {
    ContentEditorSelection initialSelection = createSelection(uri, null, cms);
    
    return browseInternal(parent, cms, initialSelection);  
  }

  /**
   * Only schedules the chooser on the parent's display and returns at once; the chosen object is
   * not passed back.
   */
  public static void browseAWT(final Shell parent, final ContentManagementSystem cms, final String uri)
  {
    new SwtRunnable(parent.getDisplay()) 
    {
      @Override
      public void run()
      {
        ContentEditorSelection initialSelection = createSelection(uri, null, cms);
      
        browseInternal(parent, cms, initialSelection);  
      }
    }.asyncExec();
  }
  
  private static ContentObject browseInternal(Shell parent, final ContentManagementSystem cms, 
          ContentEditorSelection initialSelection)
  {
    ContentEditorDialog dialog = new ContentEditorDialog(parent,
            cms, true, true, initialSelection, true);
    // With blocking on, open returns only after close, so the return code and last selection are
    // final.
    dialog.setBlockOnOpen(true);
    int result = dialog.open();
    
    // Any code other than CANCEL returns the last selection, which can itself be null if nothing
    // or a CMS node was selected.
    return result == Window.CANCEL ? null : dialog.getLastSelectedObject();
  }
  
  /**
   * Schedules the creation wizard asynchronously on the parent's display; each map entry becomes
   * one predefined entry.
   */
  public static void creatorAWT(final Shell parent, final ContentManagementSystem cms, 
          final Map<String, String> createUris)
  {
    new SwtRunnable(parent.getDisplay()) 
    {
      @Override
      public void run()
      {
        openContentCreatorWizard(createUris, cms, parent);  
      }
    }.asyncExec();
  }

  private static void openContentCreatorWizard(Map<String,String> newCoPaths, 
          ContentManagementSystem cms, Shell parent)
  {
    // Entries are created below the CMS root, and each map entry's key and value are passed on
    // unchanged.
    AddContentObjectsImpl addContentObjectsAction = new AddContentObjectsImpl(
            cms.root(), parent, null);
    for (Map.Entry<String, String> path : newCoPaths.entrySet())
    {
      addContentObjectsAction.addPredefinedEntry(path.getKey(), path.getValue());
    }
    addContentObjectsAction.run(); 
  }

  /**
   * There are three cases: a uri and a language pick that language's value, which also selects its
   * object; a uri alone selects the object; no uri gives NO_SELECTION. A uri not found in the CMS
   * yields a selection whose object is null, so isEmpty is true.
   */
  public static ContentEditorSelection createSelection(String uri, Locale language,
          ContentManagementSystem cms)
  {
    if (uri != null && language != null)
    {
      ContentObject contentObject = (ContentObject) cms.get(uri).orElse(null);
      if (contentObject == null)
      {
        return new ContentEditorSelection(contentObject);
      }
      return new ContentEditorSelection(contentObject.value().get(language));
    }
    else if (uri != null)
    {
      return new ContentEditorSelection(((ContentObject) cms.get(uri).orElse(null)));
    }
    else
    {
      return ContentEditorSelection.NO_SELECTION;
    }
  }
  
  @Override
  protected IDialogSettings getDialogBoundsSettings()
  {
    // Each settings name gets its own section in the plugin's dialog settings, so stored size and
    // position are kept per name.
    return DesignerIDEPlugin.getDefault().getDialogSettingsSection(getDialogBoundsSettingsName());
  }
  
  private String getDialogBoundsSettingsName()
  {
    if (fModal)
    {
      // All modal dialogs share one bounds section ending in "#modal", while modeless ones use
      // their id, giving names ending in "#0", "#1" and so on.
      return ContentEditorDialog.class.getName() + "#modal";
    }
    else
    {
      return ContentEditorDialog.class.getName() + "#" + currentDialogCount;
    }
  }
  
  @Override
  public void selectionChanged(SelectionChangedEvent event)
  {
    // Only the first element counts; the cast expects the tree's provider to deliver structured
    // selections.
    IStructuredSelection s = (IStructuredSelection) event.getSelection();
    Object element = s.getFirstElement();
    // A CMS node or an empty selection clears the object, and a value is mapped to its owning
    // object. Any other element type leaves the previous object in place.
    if (element != null && !(element instanceof IContentManagementSystem))
    {
      if (element instanceof ContentObject)
      {
        fCurrentObject = (ContentObject) element;
      }
      else if (element instanceof ContentObjectValue)
      {
        fCurrentObject = ((ContentObjectValue) element).parent();
      }
    }
    else
    {
      fCurrentObject = null;
    }
  }
}
