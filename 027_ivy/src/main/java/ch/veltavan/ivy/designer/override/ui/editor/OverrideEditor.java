/*
 * Shows an Axon.ivy project's overrides in one table per override type. Process and HTML dialog
 * rows are the matching ComponentOverride entries of the override definitions. CMS rows pair each
 * project content object whose URI also exists in a required project's CMS with that required
 * project. createPartControl builds the shared gui, links the override-project combo to
 * OverrideProjectConfigurator and calls doRefresh, which pushes the data model into the gui. The
 * factory methods hand the gui per-type actions and providers, and actions that change data call
 * doRefresh afterwards.
 */
package ch.veltavan.ivy.designer.override.ui.editor;

import static ch.veltavan.ivy.cm.ContentObjectType.FOLDER;
import static ch.veltavan.ivy.override.restricted.OverrideType.CMS;
import static ch.veltavan.ivy.override.restricted.OverrideType.HTML_DIALOG;
import static ch.veltavan.ivy.override.restricted.OverrideType.PROCESS;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorDialog;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons.CmIconCache;
import ch.veltavan.ivy.designer.override.ui.wizard.NewOverrideWizard;
import ch.veltavan.ivy.designer.override.ui.wizard.OverrideProjectConfigurator;
import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelEditor;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.IOverrideConfigManager;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Editor for viewing and editing the Override configurations of an Axon.ivy project.
 */
public class OverrideEditor extends AbstractResourceDataModelEditor
{
  public final static String ID = "ch.veltavan.ivy.designer.override.OverrideEditor";

  /**
   * Assigned only in createPartControl; doRefresh, the actions and setFocus dereference it, so
   * they need createPartControl to have run first.
   */
  private OverrideEditorWrapperComposite gui;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    super.init(site, input);
    setProjectNameAsEditorTitle();
  }

  @Override
  public IOverrideDefinitions getDataModel()
  {
    // Narrows the inherited model to IOverrideDefinitions, the type served by the
    // IOverrideConfigManager provider named in getProvider.
    return (IOverrideDefinitions) super.getDataModel();
  }

  @Override
  public void doRefresh(Object refreshHint)
  {
    // Skips the refresh once the widgets are disposed, because touching disposed SWT controls
    // fails.
    if(!gui.isDisposed())
    {
      // Reselects the currently configured override project in the combo; the second argument
      // reveals it in the viewer.
      StructuredSelection selection = new StructuredSelection(OverrideProjectConfigurator.getOverrideProjectLibraryId());
      gui.fEditorComposite.overrideProjectCombo.setSelection(selection, true);
      // Set last, so the tables are rebuilt from the current data model.
      gui.setInput(getDataModel());
    }
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?,?>> getProvider()
  {
    return IOverrideConfigManager.class;
  }

  @Override
  public void createPartControl(Composite parent)
  {
    gui = new OverrideEditorWrapperComposite(parent, SWT.NONE, this);

    // The listener writes the user's choice back to the configurator; an empty selection gives a
    // null first element, which is ignored.
    gui.fEditorComposite.overrideProjectCombo.setInput(OverrideProjectConfigurator.getOverrideProjects());
    gui.fEditorComposite.overrideProjectCombo.addSelectionChangedListener(event->
    {
      var selection = EclipseSelectionUtil.getFirstElement(gui.fEditorComposite.overrideProjectCombo.getSelection());
      if (selection != null)
      {
        OverrideProjectConfigurator.setOverrideProject((ID)selection);
      }      
    });
    // Fills the combo selection and the tables once when the part is first created.
    doRefresh(null);
  }

  public IAction createNewOverrideAction(OverrideType type)
  {
    return new NewOverrideAction(type);
  }

  public IAction createDeleteAction(OverrideType type, TableViewer viewer)
  {
    // The project is captured now, so the delete action keeps deleting CMS objects in this
    // project.
    return new DeleteAction(type, viewer, getDataModel().project());
  }

  
  public IAction createOpenEditorAction(OverrideType type, String objectTypeName)
  {
    return new OpenEditorAction(type, objectTypeName);
  }  
  
  public IContentProvider createContentProvider(OverrideType type)
  {
    return new ContentProvider(type);
  }

  public ILabelProvider createLabelProvider(OverrideType type)
  {
    return new LabelProvider(type);
  }

  /**
   * Builds a snapshot of every table's rows in the constructor; later model changes need a new
   * instance.
   */
  static class OverrideEditorContent
  {
    /**
     * Filled only for PROCESS, HTML_DIALOG and CMS.
     */
    private final Map<OverrideType, Object[]> data = new HashMap<>();

    public OverrideEditorContent(IOverrideDefinitions editorData)
    {
      data.put(PROCESS, getMappedOverrides(PROCESS, editorData));
      data.put(HTML_DIALOG, getMappedOverrides(HTML_DIALOG, editorData));
      data.put(CMS, getOverriddenContentObjects(editorData.project()));
    }

    public Object[] getViewerContent(OverrideType overrideType)
    {
      // Any other type has no entry, so it gets an empty array instead of null and shows no rows.
      var dataOfType = data.get(overrideType);
      if (dataOfType == null)
      {
        return new Object[0];
      }
      return dataOfType;
    }

    /**
     * Walks the project's CMS tree breadth first and collects a Pair of (own content object,
     * Eclipse project of the required project that has the same URI).
     */
    private Object[] getOverriddenContentObjects(Project project)
    {
      var overrides = new ArrayList<>();
      ContentManagementSystem projectCms = ContentManagementManager.instance().cms(project);
      Set<ContentManagementSystem> allRequiredCms = ContentManagementManager.findAllCmsFromRequiredProjectsFor(projectCms);
      // With no required projects nothing can override anything, so the tree walk is skipped.
      if (allRequiredCms.isEmpty())
      {
        return overrides.toArray();
      }
      var todo = new ArrayList<ContentObject>();
      todo.add(projectCms.root());
      while (!todo.isEmpty())
      {
        // remove(0) makes the list a FIFO queue. Children are queued before the skip check, so the
        // contents of folders are still visited.
        var override = todo.remove(0);
        todo.addAll(override.children());
        // The root (no parent) and folders are never listed as overrides.
        if (override.parent() == null || override.meta().contentObjectType() == FOLDER)
        {
          continue;
        }
        // The first required CMS that holds the URI wins and the break stops the search. If
        // "/Labels/Title" exists in required projects A and B, one row is added, naming whichever
        // comes first in the set's iteration order.
        for (var requiredCms : allRequiredCms)
        {
          var overridden = requiredCms.get(override.uri());
          if (overridden.isPresent())
          {
            var pmv = ContentManagementManager.pmv(requiredCms);
            // The right side of the pair is the required project's Eclipse project; the label
            // provider shows its name in column 1.
            overrides.add(new Pair<>(override, IProcessModelVersionInternal.of(pmv).getEclipseProject()));
            break;
          }
        }

      }
      return overrides.toArray(i->new Object[i]);
    }

    /**
     * Keeps the definitions' order and returns a ComponentOverride array, which the label provider
     * later casts back per element.
     */
    private Object[] getMappedOverrides(OverrideType typeToFilter, IOverrideDefinitions overrideDefinitions)
    {
      var filteredOverrides = new ArrayList<ComponentOverride>();
      for(ComponentOverride override : overrideDefinitions.getOverrides())
      {
        if (override.type() == typeToFilter)
        {
          filteredOverrides.add(override);
        }
      }
      return filteredOverrides.toArray(i -> new ComponentOverride[i]);
    }
  }

  /**
   * Opens the Override wizard for one override type, starting from the data model's resource.
   */
  private class NewOverrideAction extends Action
  {
    private final OverrideType type;
    
    public NewOverrideAction(OverrideType type)
    {
      setText("New");
      setToolTipText("Create a new override definition\nwith the Override wizard.");

      setImageDescriptor(ImageDescriptor.createFromImage((Image)IconFactory.get().getMagicWand(Size.SIZE_16)));
      this.type = type;
    }

    @Override
    public void run()
    {
      Shell parent = gui.getShell();
      // The same selection goes to both the wizard constructor and init.
      StructuredSelection selection = new StructuredSelection(getDataModel().getResource());
      NewOverrideWizard wizard = new NewOverrideWizard(type, selection);
      wizard.init(getSite().getWorkbenchWindow().getWorkbench(), selection);

      WizardDialog dialog = new WizardDialog(parent, wizard);
      // create builds the dialog's controls before open shows it.
      dialog.create();
      dialog.open();
    }
  }

  private class OpenEditorAction extends Action
  {
    private final OverrideType type;
    
    public OpenEditorAction(OverrideType type, String objectTypeName)
    {
      setText("Open Editor");
      setToolTipText("Open the " + objectTypeName + " editor.");
      this.type = type;
      // Only CMS is supported; any other type throws here, so the action can't be created for it.
      switch (type)
      {        
        case CMS :
        {
          setImageDescriptor(ImageDescriptor.createFromImage((Image)IconFactory.get().getContentEditor(Size.SIZE_16)));
          break;
        }  
        default:
        {
          throw new UnsupportedOperationException("Unsupported override type for 'open editor' action.");
        }        
      }
    }

    @Override
    public void run()
    {
      var project = getDataModel().project();
      switch (type)
      {
        case CMS :
        {
          // After the call returns, doRefresh recomputes the CMS rows so edits made in the dialog
          // show up.
          ContentEditorDialog.browseSWT(null, ContentManagementManager.instance().cms(project), null);
          doRefresh(null);
          break;
        }
        default:
        {
          // Not reachable, since the constructor rejects every type but CMS.
          return;
        }
      }
    }
  }

  /**
   * Supplies the rows for one type's table from an OverrideEditorContent input.
   */
  class ContentProvider implements IStructuredContentProvider
  {
    private final OverrideType type;
    
    public ContentProvider(OverrideType type)
    {
      this.type = type;
    }
    
    @Override
    public void dispose()
    {
      // nothing to dispose at the moment.
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
      refreshDisplayedTableContent(viewer);
    }

    /**
     * Only on macOS, lays out the form page three parents above the table, with all descendants,
     * so a changed row count is shown. The control must be nested at least that deep.
     */
    private void refreshDisplayedTableContent(Viewer viewer)
    {
      if (SystemUtils.IS_OS_MAC)
      {
        Composite tableLayout = viewer.getControl().getParent();
        Composite formSection = tableLayout.getParent();
        Composite formPage = formSection.getParent();
        formPage.layout(true, true);
      }
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
      // The viewer input must be an OverrideEditorContent, or this cast throws ClassCastException.
      return ((OverrideEditorContent) inputElement).getViewerContent(type);
    }
    
  }

  class LabelProvider extends org.eclipse.jface.viewers.LabelProvider implements ITableLabelProvider
  {
    private final Image image;
    private final OverrideType type;
    
    public LabelProvider(OverrideType type)
    {
      this.type = type;
      // CMS gets no fixed image, since its icons are looked up per content object.
      image = switch (type)
        {
          case HTML_DIALOG -> (Image)IconFactory.get().getIvyUserDialog16();
          case PROCESS -> (Image)IconFactory.get().getIvyProcess16();
          default -> null;
        };
    }
    
    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
      switch (type)
      {
        case HTML_DIALOG :
        case PROCESS :
          // Columns 0 and 1 both show the type's icon; other columns show none.
          return columnIndex < 2 ? image : null;
        case CMS :
        {          
          // Only column 0 gets an icon, taken from the pair's content object.
          if (columnIndex < 1)
          {
            Pair<ContentObject, ?> pair = (Pair<ContentObject, ?>)element;
            return CmIconCache.SINGLETON.getCoIcon(pair.getLeft());
          }
          return null;
        }  
        default:
          return null;
      }
    }

    @Override
    public String getColumnText(Object element, int columnIndex)
    {
      switch (type)
      {
        case HTML_DIALOG :
        case PROCESS :
        {
          ComponentOverride override = (ComponentOverride) element;
          // Column 0 is the original identifier and column 1 the replacement; any other column
          // falls through to null.
          switch (columnIndex)
          {
            case 0 :
              return override.originalIdentifier();
            case 1 :
              return override.replacementIdentifier();
          }          
          break;
        }
        case CMS :
        {
          // Column 0 shows the own object's URI, column 1 the name of the required project it
          // overrides.
          Pair<ContentObject, IProject> cmsPair = (Pair<ContentObject, IProject>)element;
          switch (columnIndex)
          {
            case 0 :
              return cmsPair.getLeft().uri();
            case 1 :
              return cmsPair.getRight().getName();
          }                    
          break;
        }  
      }
      return null;
    }
  }

  /**
   * Deletes the selected rows after a confirmation dialog, then refreshes the editor once.
   */
  private class DeleteAction extends Action
  {
    private final TableViewer viewer;
    private final Project project;
    private final OverrideType type;
    
    public DeleteAction(OverrideType type, TableViewer viewer, Project project)
    {
      setText("Delete");
      setToolTipText("Delete the selected overrides.");
      setImageDescriptor(ImageDescriptor.createFromImage((Image)IconFactory.get().getDelete(Size.SIZE_16)));
      this.viewer = viewer;
      this.type = type;
      this.project = project;
    }

    @Override
    public void run()
    {
      // An empty selection returns before any dialog is shown.
      if (viewer.getSelection().isEmpty())
      {
        return;
      }

      String msg;
      // The message depends on the type; unsupported types return without asking.
      switch (type)
      {
        case HTML_DIALOG:
        case PROCESS:
          msg = "Do you really want to delete the selected override configuration entry(s)?";
          break;
        case CMS:
          msg = "Do you really want to delete the selected cms element(s) in this project?";
          break;
        default:
          return;
      }

      // Anything but a confirming answer returns, and nothing is deleted.
      if (!SwtCommonDialogs.openQuestionDialog(getSite().getShell(), "Delete selected item(s)?",
              msg, "Delete", "Cancel"))
      {
        return;
      }

      // Each selected element is removed one at a time; doRefresh runs once after the loop.
      for (Object element : ((IStructuredSelection) viewer.getSelection()).toList())
      {
        switch (type)
        {
          case HTML_DIALOG :
          case PROCESS :
          {
            ComponentOverride overrideToDelete = (ComponentOverride) element;
            getDataModel().removeOverride(overrideToDelete);
            break;
          }
          case CMS:
          {
            // Deletes the object from this project's CMS, not from the required project.
            deleteContentObject(((Pair<ContentObject, IProject>) element).getLeft());
            break;
          }
          default :
            return;
        }
      }
      doRefresh(null);
    }

    private void deleteContentObject(ContentObject contentObject)
    {      
      // Looks the URI up again in this project's CMS; if it is no longer there, nothing is
      // deleted.
      ContentManagementManager.instance().cms(project)
              .get(contentObject.uri())
              .ifPresent(ContentObject::delete);
    }
  }

  @Override
  public void setFocus()
  {
    // Focus goes to the wrapper composite.
    gui.setFocus();
  }
}
