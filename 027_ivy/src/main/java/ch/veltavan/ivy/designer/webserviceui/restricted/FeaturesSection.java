/*
 * Shows the feature classes of the selected web service client configuration in a one-column
 * table, with Add and Remove buttons beside it. Add opens a type dialog limited to the editor's
 * Java project and stores the chosen class name in the model. Remove takes the selected row's
 * feature out of the model. Neither button touches the table: rows change only when refresh
 * compares them with the model by class name. selectionChanged must run before refresh, because
 * refresh reads the model, and the whole section is hidden while the client's call library does
 * not support features.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.library.ui.editor.TypeSelectionDialog;
import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceFeature;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;
import ch.veltavan.swt.events.SelectionAdapter;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

class FeaturesSection extends AbstractSection
{
  /**
   * Used to look up the call library; while it is null, isLibrarySupportingFeatures reports false
   * and the section stays hidden.
   */
  private IWebServiceInfo info;
  private IWebServiceConfig model;
  private final WebServiceEditor editor;
  private Button addButton;
  private Button removeButton;
  private TableViewer tableViewer;

  /**
   * The creation order fits the grid: the table comes first and spans two rows, so the Add and
   * Remove buttons made next sit in the cells beside it.
   */
  FeaturesSection(Composite parent, WebServiceEditor modifable)
  {
    super(parent, "Features", 2);
    this.editor = modifable;
    createFeatureList();
    createAddButton();
    createRemoveButton();
  }

  private void createFeatureList()
  {
    Composite tableComposite = new Composite(this.panel, SWT.BORDER);
    tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
    // TableColumnLayout needs the table to be the only child of its composite, which is why the
    // table gets a wrapping composite of its own.
    TableColumnLayout layout = new TableColumnLayout();
    tableComposite.setLayout(layout);

    Table table = formToolkit.createTable(tableComposite, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
    formToolkit.adapt(table, true, true);
    table.setLinesVisible(true);

    this.tableViewer = new TableViewer(table);

    // The one column takes the full width by weight; its label provider is used here only for
    // tooltips, because addMissing writes the row text straight onto the TableItems.
    TableColumn nameColumn = new TableColumn(table, 0);
    TableViewerColumn tableNameCol = new TableViewerColumn(this.tableViewer, nameColumn);
    layout.setColumnData(nameColumn, new ColumnWeightData(100, false));
    tableNameCol.setLabelProvider(new ColumnLabelProvider()
    {
      @Override
      public String getToolTipText(Object element)
      {
        // The element is the IWebServiceFeature that addMissing stored as item data; its tooltip
        // is the Javadoc of that feature class.
        if (element instanceof IWebServiceFeature)
        {
          IWebServiceFeature wsFeature = (IWebServiceFeature) element;
          return FeaturesSection.this.getJavadoc(wsFeature.getClazz());
        }
        return null;
      }
    });
    // Without this call the viewer would not show the tooltips from the column label provider.
    ColumnViewerToolTipSupport.enableFor(this.tableViewer);
  }

  private String getJavadoc(String className)
  {
    return JavadocHelpTextProvider.getJavadoc(className, this.editor.eclipseProject());
  }

  private void createAddButton()
  {
    this.addButton = this.formToolkit.createButton(this.panel, "Add", SWT.PUSH);
    this.addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    // Whether the buttons are enabled is set once, when they are created, from the editor's
    // immutable state.
    this.addButton.setEnabled(!this.editor.isImmutable());
    this.addButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::addFeature));
  }

  private void createRemoveButton()
  {
    this.removeButton = this.formToolkit.createButton(this.panel, "Remove", SWT.PUSH);
    this.removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    this.removeButton.setEnabled(!this.editor.isImmutable());
    this.removeButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::removeFeature));
  }

  /**
   * Does nothing when the dialog is cancelled; otherwise it stores the fully qualified class name,
   * and the table shows it only after the next refresh.
   */
  private void addFeature()
  {
    IType selectedClass = openClassSelectionDialog();
    if (selectedClass == null)
    {
      return;
    }
    String featureClass = selectedClass.getFullyQualifiedName();
    this.model.addFeature(featureClass);
  }

  private IType openClassSelectionDialog()
  {
    // The search is limited to the editor's own project, and the dialog starts with the name
    // filter "*Feature".
    IJavaProject javaProject = JavaCore.create(editor.eclipseProject());
    IJavaSearchScope searchScope = SearchEngine.createJavaSearchScope(new IJavaProject[] { javaProject });
    TypeSelectionDialog openTypeDialog = TypeSelectionDialog.createTypeDialog(this.panel.getShell(),
            null,
            searchScope,
            5, false, "*Feature", new FeatureTypeSelectionExtension(),
            "Select a WebService Feature Class",
            true);
    // The library's default features are placed in the access history before the dialog opens, so
    // they can appear among the recent choices.
    addFeaturesToAccessHistory(openTypeDialog, javaProject);
    openTypeDialog.open();
    Object[] selection = openTypeDialog.getResult();
    // Only the first selected element is used, and null means the dialog was cancelled or returned
    // no Java type.
    if ((selection == null) || (selection.length < 1) || !(selection[0] instanceof IType))
    {
      return null;
    }
    return (IType) selection[0];
  }

  /**
   * Each default class name is looked up in the project. Names the project cannot resolve
   * (findType returns null) or whose lookup throws are skipped without a message.
   */
  private void addFeaturesToAccessHistory(TypeSelectionDialog openTypeDialog, IJavaProject javaProject)
  {
    List<String> defaultFeatures = getLibrary().getDefaultFeatureClassNames();
    for (String featureClass : defaultFeatures)
    {
      IType type = null;
      try
      {
        type = javaProject.findType(featureClass);
        if (type != null)
        {
          openTypeDialog.addToAccessHistory(type);
        }
      }
      catch (JavaModelException e)
      {
      }
    }
  }

  private WebServiceCallLibrary getLibrary()
  {
    return WebServiceCallLibraryRegistry.findLibrary(this.info.getLibrary());
  }

  /**
   * The row's data holds the feature object set by addMissing, so the model removes that exact
   * object rather than looking it up by name.
   */
  private void removeFeature()
  {
    int index = this.tableViewer.getTable().getSelectionIndex();
    if (index < 0)
    {
      return;
    }
    TableItem item = this.tableViewer.getTable().getItem(index);
    this.model.removeFeature((IWebServiceFeature) item.getData());
  }

  /**
   * Binds the section to a new client and must come before any refresh, since refresh reads the
   * model.
   */
  void selectionChanged(IWebServiceInfo wsInfo, IWebServiceConfig newModel)
  {
    this.info = wsInfo;
    this.model = newModel;
    refresh();
  }

  void refresh()
  {
    // An empty model clears every row and collapses the section. Otherwise stale rows are removed
    // first and missing ones are then appended, so rows that still match keep their place.
    if (this.model.getFeatures().isEmpty())
    {
      this.tableViewer.getTable().removeAll();
      this.section.setExpanded(false);
    }
    else
    {
      removeUnexisting();
      addMissing();
    }

    boolean showFeatures = isLibrarySupportingFeatures();
    this.section.setVisible(showFeatures);
    // Setting exclude as well as visibility means a hidden section takes no space, and laying out
    // the parent recursively applies the change. This cast assumes the section has GridData as its
    // layout data.
    GridData grid = (GridData) this.section.getLayoutData();
    grid.exclude = !showFeatures;
    this.section.getParent().layout(true, true);
  }

  /**
   * Rows are matched by their text, the class name. A feature whose class already has a row gets
   * no second row, and new rows are appended at the end of the table.
   */
  private void addMissing()
  {
    for (IWebServiceFeature feature : this.model.getFeatures())
    {
      boolean addFeature = true;
      for (TableItem tableItem : this.tableViewer.getTable().getItems())
      {
        if (feature.getClazz().equals(tableItem.getText()))
        {
          addFeature = false;
          break;
        }
      }
      if (addFeature)
      {
        TableItem newItem = new TableItem(this.tableViewer.getTable(), 0);
        newItem.setText(feature.getClazz());
        newItem.setData(feature);
      }
    }
  }

  private void removeUnexisting()
  {
    // getItems returns a copy of the items array, so disposing rows inside the loop does not
    // disturb the iteration.
    for (TableItem tableItem : this.tableViewer.getTable().getItems())
    {
      if (!this.model.hasFeature(tableItem.getText()))
      {
        tableItem.dispose();
      }
    }
  }

  /**
   * Returns false when no client is bound or when the registry knows no library by the client's
   * library name.
   */
  private boolean isLibrarySupportingFeatures()
  {
    if (this.info == null)
    {
      return false;
    }
    WebServiceCallLibrary lib = WebServiceCallLibraryRegistry.findLibrary(this.info.getLibrary());
    if (lib == null)
    {
      return false;
    }
    return lib.isSupportingFeatures();
  }
}
