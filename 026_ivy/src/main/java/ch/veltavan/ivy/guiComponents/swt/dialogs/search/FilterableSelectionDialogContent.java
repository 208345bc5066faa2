/*
 * Lays out a text filter field above a structured viewer, with an optional details label and an
 * optional options panel. The constructor calls initializeGui, which gets the viewer, the
 * comparator and the filter from subclass factory methods, each created once and cached. Edits in
 * the filter field schedule a background job, which refreshes the viewer on the UI thread. refresh
 * and setInput both preselect the first row of a table viewer, and selection changes feed
 * updateDetails.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This base class provides a list filtered by a text entry field. To provide
 * content to this class you must implement a {@link ViewerFilter} and an
 * {@link IStructuredContentProvider}. You also have to provide a {@link ILabelProvider}. 
 */
public abstract class FilterableSelectionDialogContent extends SelectionDialogContent {

  /**
   * Passed to createFilter, so the filter can read the typed pattern each time it selects.
   */
  private Text filterText;
  /**
   * Created only by the default createAdditionalDetailsControl; if a subclass overrides that
   * method, it stays null and updateDetails does nothing.
   */
  private CLabel detailsLabel;
  /**
   * Filled lazily by getStructuredViewer; refresh reads the field directly and so relies on
   * initializeGui having created it.
   */
  private StructuredViewer structuredViewer;
  private ViewerFilter filter;
  private ViewerComparator comparator;
  /**
   * Created at the end of initializeGui; until then scheduleFilterChangeJob ignores edits.
   */
  private Job filterChangedJob;

  public FilterableSelectionDialogContent(Composite parent, int style) {
    super(parent, style);
    // Runs during construction, so subclass overrides such as createStructuredViewer are called
    // before the subclass's own field initializers run.
    initializeGui();
  }

  private void initializeGui() {
    setLayout(new GridLayout());

    GridData gdFilterComposite = new GridData();
    gdFilterComposite.horizontalAlignment = GridData.FILL;
    gdFilterComposite.verticalAlignment = GridData.CENTER;

    Composite filterComposite = new Composite(this, SWT.NONE);
    GridLayout filterCompositeLayout = new GridLayout(2, false);
    filterCompositeLayout.marginWidth = 0;
    filterCompositeLayout.marginHeight = 0;
    filterCompositeLayout.horizontalSpacing = 0;
    filterComposite.setLayout(filterCompositeLayout);
    filterComposite.setLayoutData(gdFilterComposite);

    GridData gdFilterField = new GridData();
    gdFilterField.horizontalAlignment = GridData.FILL;
    gdFilterField.verticalAlignment = GridData.FILL;
    gdFilterField.grabExcessHorizontalSpace = true;

    filterText = new Text(filterComposite, SWT.BORDER);
    filterText.setLayoutData(gdFilterField);

    // The filter starts as "*" with the caret after it. This edit fires the modify listener before
    // filterChangedJob exists, and the null check in scheduleFilterChangeJob absorbs it.
    filterText.setText("*");
    filterText.setSelection(1);
    // delay in milliseconds before the filter is applied
    filterText.addModifyListener(e -> scheduleFilterChangeJob(200L));

    // Arrow down in the filter field moves focus to the viewer and selects its first row, if it
    // has one.
    filterText.addKeyListener(new KeyListener() {

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ARROW_DOWN) {
          getStructuredViewer().getControl().setFocus();

          if (getStructuredViewer() instanceof ListViewer) {
            ListViewer listViewer = (ListViewer) getStructuredViewer();
            if (listViewer.getList().getItemCount() >= 1) {
              listViewer.getList().setSelection(0);
            }
          }

          if (getStructuredViewer() instanceof TableViewer) {
            TableViewer tableViewer = (TableViewer) getStructuredViewer();
            if (tableViewer.getTable().getItemCount() >= 1) {
              tableViewer.getTable().setSelection(0);
            }
          }

          // Cancels the key's default handling in the text field.
          e.doit = false;
        }
      }

      @Override
      public void keyReleased(KeyEvent e) {
      }
    });

    GridData gdList = new GridData();
    gdList.horizontalAlignment = GridData.FILL;
    gdList.grabExcessHorizontalSpace = true;
    gdList.grabExcessVerticalSpace = true;
    gdList.verticalAlignment = GridData.FILL;

    // The filter needs filterText, which is created above, so this has to come after the text
    // field is built.
    getStructuredViewer().getControl().setLayoutData(gdList);
    getStructuredViewer().setComparator(getComparator());
    getStructuredViewer().addFilter(getFilter());

    Control detailsControl = createAdditionalDetailsControl();
    if (detailsControl != null) {
      GridData gdDetailsControl = new GridData();
      gdDetailsControl.horizontalAlignment = GridData.FILL;
      gdDetailsControl.verticalAlignment = GridData.CENTER;
      detailsControl.setLayoutData(gdDetailsControl);
    

      // Added only when a details control exists, so each selection change rewrites the label; an
      // empty selection clears it.
      getStructuredViewer().addSelectionChangedListener(event -> {
        ISelection selection = event.getSelection();
        if (selection instanceof IStructuredSelection) {
          updateDetails(((IStructuredSelection) selection).getFirstElement());
        }
      });

    }
    
    Composite optionsPanel = createAdditionalOptionsPanel(this);
    if (optionsPanel != null) {
      GridData gdOptions = new GridData();
      gdOptions.horizontalAlignment = GridData.FILL;
      gdOptions.grabExcessHorizontalSpace = true;
      gdOptions.verticalAlignment = SWT.BOTTOM;
      optionsPanel.setLayoutData(gdOptions);
    }
    
    // The job runs off the UI thread and hands the refresh to the display with syncExec. Disposal
    // is checked again inside the runnable because the widget can be disposed between scheduling
    // and execution.
    filterChangedJob = new Job("refresh attribute table") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        monitor = EclipseUtil.ensureProgressMonitor(monitor);
        try {
          if (!filterText.isDisposed()) {
            filterText.getDisplay().syncExec(() -> {
              if (!filterText.isDisposed()) {
                refresh();
    
                // For a tree and a non-blank filter, expands five levels and reveals the first
                // root so that matches are visible.
                if (filterText.getText().trim().length() > 0 && structuredViewer instanceof TreeViewer) {
                  TreeViewer treeViewer = (TreeViewer) structuredViewer;
                  treeViewer.expandToLevel(5);
    
                  Tree tree = treeViewer.getTree();
                  if (tree.getItemCount() > 0) {
                    TreeItem root = tree.getItem(0);
                    treeViewer.reveal(root.getData());
                  }
                }
              }
            });
            return Status.OK_STATUS;
          } else {
            // The field is gone, so the job reports cancellation instead of touching the disposed
            // UI.
            return Status.CANCEL_STATUS;
          }
        } finally {
          monitor.done();
        }
      }
    };
    // System, non-user and interactive, so the filter refresh runs promptly.
    filterChangedJob.setSystem(true);
    filterChangedJob.setUser(false);
    filterChangedJob.setPriority(Job.INTERACTIVE);
  }

  /**
   * Default details control: a bordered CLabel that starts empty. Overrides may return null to
   * have no details area.
   */
  protected Control createAdditionalDetailsControl() {
    detailsLabel = new CLabel(this, SWT.FLAT | SWT.BORDER);
    detailsLabel.setText("");
    detailsLabel.setImage(null);
    return detailsLabel;
  }

  protected void updateDetails(Object selectedElement) {
    if (detailsLabel != null) {
      if (selectedElement != null) {
        StringBuilder text = new StringBuilder();
        // Resource data models get their project name in front; for example, project "demo" with
        // details "Foo" gives "[demo] Foo".
        if (selectedElement instanceof IResourceDataModel) {
          text.append("[");
          text.append(((IResourceDataModel) selectedElement).project().name());
          text.append("] ");
        }
        detailsLabel.setText(text.append(getDetailsText(selectedElement)).toString());
        detailsLabel.setImage(getDetailsImage(selectedElement));
      } else {
        detailsLabel.setImage(null);
        detailsLabel.setText("");
      }
    }
  }

  /**
   * Falls back to the viewer's label provider; the result is null when that provider is not an
   * ILabelProvider.
   */
  protected Image getDetailsImage(Object selectedElement) {
    IBaseLabelProvider labelProvider = getStructuredViewer().getLabelProvider();
    if (labelProvider instanceof ILabelProvider) {
      return ((ILabelProvider) labelProvider).getImage(selectedElement);
    }

    return null;
  }

  protected String getDetailsText(Object selectedElement) {
    IBaseLabelProvider labelProvider = getStructuredViewer().getLabelProvider();
    if (labelProvider instanceof ILabelProvider) {
      return ((ILabelProvider) labelProvider).getText(selectedElement);
    }

    return null;
  }

  private void scheduleFilterChangeJob(long delay) {
    if (filterChangedJob != null) {
      // Each filter edit schedules the job to run after the given delay (200 ms from the modify
      // listener).
      filterChangedJob.schedule(delay);
    }
  }

  protected Composite createAdditionalOptionsPanel(Composite parent) {
    return null;
  }
  
  @Override
  public void setInput(Object context) {
    getStructuredViewer().setInput(context);
    // Preselecting the first row means the details label reflects the new input at once.
    selectFirstElement();
  }

  protected void refresh() {
    structuredViewer.refresh();
    // After filtering, the top of the sorted, filtered list is selected again.
    selectFirstElement();
  }

  private void selectFirstElement() {
    StructuredViewer viewer = getStructuredViewer();
    if (viewer instanceof TableViewer) {
      TableViewer tableViewer = (TableViewer)viewer;
      // getElementAt(0) is the first row in sorted and filtered order; it is null when nothing is
      // shown, and then the selection is left as is.
      Object elementAt = tableViewer.getElementAt(0);
      if (elementAt != null) {
        tableViewer.setSelection(new StructuredSelection(elementAt));
      }
    }
    
  }

  protected StructuredViewer getStructuredViewer() {
    if (structuredViewer == null) {
      structuredViewer = createStructuredViewer();
    }

    return structuredViewer;
  }

  private ViewerFilter getFilter() {
    if (filter == null) {
      // Built once, on first use.
      filter = createFilter(filterText);
    }
    return filter;
  }

  /**
   * @param filterText the filter text, not null
   */
  public abstract ViewerFilter createFilter(Text filterText);

  private ViewerComparator getComparator() {
    if (comparator == null) {
      comparator = createComparator();
    }
    return comparator;
  }

  /**
   * Set a new filter preset to be applied in the filter text box.
   *
   * @param preset filter preset to set
   */
  public void setFilterPreset(String preset) {
    if (preset != null) {
      // Setting the text fires the modify listener, so the preset is applied through the delayed
      // filter job; the caret goes to the end. A null preset is ignored.
      filterText.setText(preset);
      filterText.setSelection(filterText.getText().length());
    }
  }

  /**
   * Adds a further filter to the viewer, next to the one of the filter text.
   *
   * @param filter filter to add
   */
  public void setFilter(ViewerFilter filter) {
    // The viewer shows an element only if every added filter selects it, so this filter narrows
    // the filter text's result.
    getStructuredViewer().addFilter(filter);
  }

  public abstract ViewerComparator createComparator();

  public abstract StructuredViewer createStructuredViewer();
}
