/*
 * Shows the library configurations of the open Ivy projects in the workspace as a Zest graph, with
 * an edge from each library to each library it requires. The input is a list of ProjectNode;
 * LibraryRelationProvider turns it into nodes and edges, and LibraryLabelProvider names them. A
 * listener on the library configuration manager keeps the graph current, and an editor activation
 * listener reveals the edited library. Both listeners are registered while the part control is
 * built and removed on dispose. A double click opens a node's file.
 */
package ch.veltavan.ivy.designer.library.ui.graph;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.configuration.DesignerConfigurationPlugin;
import ch.veltavan.ivy.designer.library.ui.graph.menu.LayoutsMenu;
import ch.veltavan.ivy.designer.library.ui.graph.menu.MenuCreatorAdapter;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.maven.PomAdapter;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.zest.core.viewers.AbstractZoomableViewer;
import org.eclipse.zest.core.viewers.GraphViewer;
import org.eclipse.zest.core.viewers.IGraphEntityRelationshipContentProvider;
import org.eclipse.zest.core.viewers.IZoomableWorkbenchPart;
import org.eclipse.zest.core.viewers.ZoomContributionViewItem;

public class ProjectGraphView extends ViewPart implements IZoomableWorkbenchPart
{
  private static final Logger LOGGER = Logger.getLogger(ProjectGraphView.class);
  @SuppressWarnings("hiding")
  public static final String ID = "ch.veltavan.ivy.project.graph.view";
  /**
   * Set in createPartControl; every method here that uses it relies on that having run.
   */
  private GraphViewer viewer;
  /**
   * Created, and so registered with the manager, as soon as the view object exists;
   * createPartControl unregisters this instance before creating its replacement.
   */
  private LibraryChangeListener changeListener = new LibraryChangeListener();
  private LibraryEditorActivationListener editorListener;
  
  @Override
  public void createPartControl(Composite parent)
  {
    // Zero margins let the single graph control cover the whole view.
    FillLayout gridLayout = new FillLayout();
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    parent.setLayout(gridLayout);
    viewer = new GraphViewer(parent, SWT.NONE);
    viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    viewer.setConnectionStyle(2);
    viewer.setNodeStyle(4);
    // Both providers are set before refreshInput, because setting the input passes it to the
    // content provider's inputChanged.
    viewer.setContentProvider(new LibraryRelationProvider());
    viewer.setLabelProvider(new LibraryLabelProvider());
    this.refreshInput();
    viewer.addDoubleClickListener(new DoubleClickHandler());
    fillActionToolBar();
    // Removes the listener made at field initialization, and any listeners from an earlier call,
    // so the new ones are not registered twice.
    detachListeners();
    editorListener = new LibraryEditorActivationListener(viewer);
    changeListener = new LibraryChangeListener();
    parent.addHelpListener(e -> DesignerHelp.projectGraphView());
    EclipseUiUtil.Eclipse4Util.applyStyling(viewer.getGraphControl());
  }
  
  private void detachListeners()
  {
    if (changeListener != null)
    {
      changeListener.unregister();
    }
    if (editorListener != null)
    {
      editorListener.unregister();
    }
  }
  
  @Override
  public void dispose()
  {
    // Listeners are removed first, so that no event reaches a view whose widgets are being
    // disposed.
    detachListeners();
    super.dispose();
  }
    
  /**
   * Rebuilds the whole node list from the workspace; the content provider then replaces its copy
   * with that list.
   */
  private void refreshInput()
  {
    viewer.setInput(getProjectNodes());
  }

  private static List<ProjectNode> getProjectNodes()
  {
    return getProjectLibrariesInWorkspace().stream()
            .map(ProjectNode::new)
            .collect(Collectors.toList());
  }

  /**
   * Skips closed projects, projects that are not Ivy projects, and projects without a library
   * configuration. A project whose data model fails to load is logged and skipped, so one broken
   * project does not empty the graph.
   */
  private static List<ILibraryConfiguration> getProjectLibrariesInWorkspace()
  {
    ArrayList<ILibraryConfiguration> libraries = new ArrayList<>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      if (project.isOpen())
      {
        IIvyProject ivyProject = IIvyProject.of(project);
        if (ivyProject != null)
        {
          try
          {
            ILibraryConfiguration lib = ILibraryConfiguration.of(ivyProject.project());
            if (lib != null)
            {
              libraries.add(lib);
            }
          }
          catch (ResourceDataModelException ex)
          {
            LOGGER.error(ex);
          }
        }
      }
    }
    return libraries;
  }

  @Override
  public AbstractZoomableViewer getZoomableViewer()
  {
    return viewer;
  }

  @Override
  public void setFocus()
  {
    viewer.getGraphControl().setFocus();
  }

  /**
   * The new node finds the graph's node for the same library because ProjectNode compares only
   * resources; true asks the viewer to reveal the selection.
   */
  public void highlightNode(ILibraryConfiguration library)
  {
    viewer.setSelection(new StructuredSelection(new ProjectNode(library)), true);
  }

  /**
   * Items appear in the toolbar in the order they are added: refresh, zoom, layouts, then
   * show-with-editor.
   */
  private void fillActionToolBar()
  {
    IActionBars bars = getViewSite().getActionBars();
    IToolBarManager toolBar = bars.getToolBarManager();

    toolBar.add(new RefreshAction());
    toolBar.add(new ZoomMenu());
    toolBar.add(new LayoutsMenu(viewer.getGraphControl()));
    toolBar.add(new ShowWithEditorAction());
  }

  /**
   * Check box bound to ProjectGraphSettings; its checked state starts from the stored value.
   */
  private class ShowWithEditorAction extends Action
  {
    private final ProjectGraphSettings settings = new ProjectGraphSettings();

    ShowWithEditorAction()
    {
      super("show with editor", AS_CHECK_BOX);
      setChecked(settings.showGraphWhenEditorIsActivated());
      setImageDescriptor(DesignerConfigurationPlugin.Icons.SHOW_WITH_EDITOR);
      setToolTipText("Open and show the project graph \nwhen a deployment descriptor editor is opened");
    }

    @Override
    public void run()
    {
      // The action runs after the check state has toggled, so isChecked already holds the new
      // value to store.
      settings.setShowGraphWhenEditorIsActivated(isChecked());
    }
  }

  private class RefreshAction extends Action
  {
    RefreshAction()
    {
      setImageDescriptor(DesignerConfigurationPlugin.Icons.REFRESH);
      setToolTipText("Manually refreshes workspace library graph \n and re-arranges the layout.");
    }

    @Override
    public void run()
    {
      // Rereads every workspace project and replaces the whole input rather than patching single
      // nodes.
      refreshInput();
    }
  }

  private class ZoomMenu extends MenuCreatorAdapter
  {
    ZoomMenu()
    {
      setImageDescriptor(DesignerConfigurationPlugin.Icons.ZOOM);
      setToolTipText("Zoom the graph");
    }

    /**
     * Builds a fresh menu each time one is requested and fills it with zoom items for this view,
     * which is the zoomable part handed to the item.
     */
    @Override
    public Menu getMenu(Control parent)
    {
      Menu newMenu = super.getMenu(parent);
      ZoomContributionViewItem zoomItems = new ZoomContributionViewItem(ProjectGraphView.this);
      zoomItems.fill(newMenu, -1);
      return newMenu;
    }
  }

  /**
   * Keeps its own copy of the node list from the last List input and derives edges from each
   * source library's required specifications.
   */
  private static class LibraryRelationProvider implements
          IGraphEntityRelationshipContentProvider
  {
    private final List<ProjectNode> libraries = new ArrayList<>();

    @Override
    public void dispose()
    {}

    @Override
    @SuppressWarnings("unchecked")
    public void inputChanged(Viewer changedViewer, Object oldInput, Object newInput)
    {
      // Input that is not a List leaves the previous nodes in place. An empty List, or one whose
      // first item is not a ProjectNode, clears them. Only the first item is type-checked before
      // the unchecked cast.
      if (newInput instanceof List)
      {
        List<?> newInputList = (List<?>) newInput;
        libraries.clear();
        if ((newInputList.size() > 0) && (newInputList.get(0) instanceof ProjectNode))
        {
          List<ProjectNode> newLibList = (List<ProjectNode>) newInputList;
          libraries.addAll(newLibList);
        }
      }
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
      return libraries.toArray(new Object[libraries.size()]);
    }

    @Override
    public Object[] getRelationships(Object source, Object dest)
    {
      if ((source instanceof ProjectNode) && (dest instanceof ProjectNode))
      {
        ILibraryConfiguration sourceLib = ((ProjectNode) source).config;
        ILibraryConfiguration destLib = ((ProjectNode) dest).config;
        for (ILibrarySpecificationConfiguration required : sourceLib.getRequiredLibrarySpecifications())
        {
          if (required.getId().equals(destLib.getId()))
          {
            return new Object[] {new LibraryDependency(sourceLib.getId(), required)};
          }
        }
      }
      return new Object[0];
    }
  }

  /**
   * Edge object whose equality and hash use the source id and the required specification, so edges
   * built for the same pair on separate calls count as equal.
   */
  private static class LibraryDependency
  {
    private final ID sourceId;
    private final ILibrarySpecificationConfiguration dependency;

    private LibraryDependency(ID sourceId, ILibrarySpecificationConfiguration dependency)
    {
      this.sourceId = sourceId;
      this.dependency = dependency;
    }

    /**
     * A non-null minimum equal to the maximum is shown as one version. Otherwise the start part of
     * the minimum and the end part of the maximum are joined by a comma.
     */
    public String getLabel()
    {
      ILibraryVersionSpecificationConfiguration min = dependency.getMinimumVersion();
      ILibraryVersionSpecificationConfiguration max = dependency.getMaximumVersion();
      if (min != null && Objects.equals(min, max))
      {
        return PomAdapter.getVersion(min.getVersion());
      }      
      return mvnVersion(min).toStartPart()+","+mvnVersion(max).toEndPart();
    }

    /**
     * A missing bound becomes a part with a null version that is not inclusive.
     */
    private static PomAdapter.RangePartAdapter mvnVersion(ILibraryVersionSpecificationConfiguration versionSpec)
    {
      Version version = null;
      boolean inclusive = false;
      if (versionSpec != null)
      {
        version = versionSpec.getVersion();
        inclusive = versionSpec.isInclusive();
      }
      return new PomAdapter.RangePartAdapter(version, inclusive);
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder()
              .append(sourceId)
              .append(dependency)
              .toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (getClass() != obj.getClass())
      {
        return false;
      }
      LibraryDependency other = (LibraryDependency) obj;
      return new EqualsBuilder()
              .append(sourceId, other.sourceId)
              .append(dependency, other.dependency)
              .isEquals();
    }
  }

  private static class LibraryLabelProvider extends LabelProvider
  {
    /**
     * One image is made when the provider is created, shared by every node and disposed with the
     * provider.
     */
    private final Image image = DesignerConfigurationPlugin.Icons.LIBRARY.createImage();

    @Override
    public String getText(Object element)
    {
      if (element instanceof ProjectNode)
      {
        ILibraryConfiguration library = ((ProjectNode) element).config;
        // Node text has two lines: the runtime id, then the library version.
        return library.getId().toRuntimeId()+ "\n" + PomAdapter.getVersion(library.getVersion());
      }
      if (element instanceof LibraryDependency)
      {
        return ((LibraryDependency)element).getLabel();
      }
      return super.getText(element);
    }

    @Override
    public Image getImage(Object element)
    {
      if (element instanceof ProjectNode)
      {
        return image;
      }
      return super.getImage(element);
    }

    @Override
    public void dispose()
    {
      image.dispose();
      super.dispose();
    }
  }

  private static class DoubleClickHandler implements IDoubleClickListener
  {
    @Override
    public void doubleClick(DoubleClickEvent event)
    {
      if (event.getSelection() instanceof IStructuredSelection)
      {
        // Only the first selected element is considered; edges and other elements are ignored.
        Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (selected instanceof ProjectNode)
        {
          IResource resource = ((ProjectNode) selected).resource;
          try
          {
            // Opens the node's resource in the editor the workbench chooses for that file.
            IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), (IFile) resource);
          }
          catch (PartInitException ex)
          {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Registers with the manager singleton on construction; each viewer update is posted
   * asynchronously to the UI thread.
   */
  private class LibraryChangeListener implements IResourceDataModelListener
  {
    LibraryChangeListener()
    {
      ILibraryConfigurationManager.instance().addResourceDataModelListener(this);
    }

    void unregister()
    {
      ILibraryConfigurationManager.instance().removeResourceDataModelListener(this);
    }

    @Override
    public void dataModelChanged(IResourceDataModelEvent event)
    {
      // Computed before the event kind is checked, so a removed library still yields a node to
      // remove.
      final ProjectNode node = getNodeFor(event.getDataModelResource());
      if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.REMOVED)
      {
        SwtRunnable.executeAsyncOnUiThread(() -> viewer.removeNode(node));
      }
      else if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.ADDED)
      {
        // The node list is built on the thread that delivers the event, before the hop to the UI
        // thread; the UI task then swaps the input and reveals the added node.
        final List<ProjectNode> projectNodes = getProjectNodes();
        SwtRunnable.executeAsyncOnUiThread(() -> updateViewer(projectNodes, node));
      }
      else
      {
        // Any other kind only refreshes that one node in place.
        SwtRunnable.executeAsyncOnUiThread(() -> viewer.refresh(node));
      }
    }

    private void updateViewer(List<ProjectNode> projectNodes, final ProjectNode node)
    {
      viewer.setInput(projectNodes);
      viewer.reveal(node);
    }

    /**
     * If the data model cannot be read, the node is built from the resource alone; it still
     * matches the graph's node because nodes compare by resource.
     */
    private ProjectNode getNodeFor(IResource resource)
    {
      try
      {
        ILibraryConfiguration libraryConfiguration = ILibraryConfigurationManager.instance().getDataModelFor(resource);
        return new ProjectNode(libraryConfiguration);
      }
      catch (ResourceDataModelException ex)
      {
        return new ProjectNode(resource);
      }
    }
  }

}
