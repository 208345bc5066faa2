/*
 * Lays out a labelled table of documents, with description and URL columns and Add, Remove, Browse
 * and Open buttons stacked to its right. The composite only builds widgets; actions, cell editing
 * and visibility come from a DocumentsUiModel once bindTo is called. The model's file dialog is
 * served by openFileDialog, which opens a file dialog on this composite's shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.name;

import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.table.TableComposite;
import ch.veltavan.swt.table.TypedTableViewerColumn;

import java.io.File;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

public class DocumentsComposite extends Composite {
  /**
   * Package-visible widgets, created by the constructor and wired by bindTo.
   */
  TableComposite<Document> documents;
  TypedTableViewerColumn<Document> descriptionColumn;
  TypedTableViewerColumn<Document> urlColumn;
  CellEditor documentCellEditor;
  Button btnAdd;
  Button btnRemove;
  Button btnBrowse;
  Button btnOpen;

  public DocumentsComposite(Composite parent, int style) {
    super(parent, style);
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    setLayout(gridLayout);

    Label lblMeansDocuments = new Label(this, SWT.NONE);
    // Spans both columns so the label sits above the table and the buttons.
    lblMeansDocuments.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
    lblMeansDocuments.setText("Means / Documents");

    this.documents = new TableComposite<>(this, SWT.NONE);
    // Spans four rows, one per button, so the buttons stack beside the table.
    documents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
    descriptionColumn = documents.addColumn("Description", new ColumnWeightData(1, true));
    // Weights 1 and 3 give the URL column three quarters of the table width.
    urlColumn = documents.addColumn("URL", new ColumnWeightData(3, true));

    // Buttons are created right after the table, so the grid places them in the second column, one
    // per row.
    initDocButtons();
    // One text cell editor is shared by both columns in bindTo.
    this.documentCellEditor = documents.createTextCellEditor();
  }

  private void initDocButtons() {
    btnAdd = new Button(this, SWT.NONE);
    btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    btnAdd.setText("Add");

    btnRemove = new Button(this, SWT.NONE);
    btnRemove.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    btnRemove.setText("Remove");

    btnBrowse = new Button(this, SWT.NONE);
    btnBrowse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    btnBrowse.setText("Browse");

    btnOpen = new Button(this, SWT.NONE);
    // Aligned to the top, unlike the other three, so it stays at the top of its cell if that row
    // grows.
    btnOpen.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
    btnOpen.setText("Open");
  }

  public void bindTo(DocumentsUiModel model) {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(model.nameColumn).withCellEditor(documentCellEditor).to(descriptionColumn);
    binder.bind(model.urlColumn).withCellEditor(documentCellEditor).to(urlColumn);
    binder.bind(model).to(documents)
      .onVisibleChange(() -> setVisible(model.isVisible()));
    binder.bind(model.addDocument).to(btnAdd);
    binder.bind(model.removeDocument).to(btnRemove);
    binder.bind(model.openDocument).to(btnOpen);
    binder.bind(model.browseDocument).to(btnBrowse);
    // The model asks for a file through this callback and gets back the chosen file or null.
    binder.bind(model.fileDialog).to(this::openFileDialog);
  }

  private File openFileDialog(File directory) {
    FileDialog fileDialog = new FileDialog(getShell(), SWT.NONE);
    // The directory must not be null, since getAbsolutePath is called on it.
    fileDialog.setFilterPath(directory.getAbsolutePath());
    String filePath = fileDialog.open();
    // A cancelled dialog returns null, which browseDocument treats as no choice.
    if (filePath == null) {
      return null;
    }
    return new File(filePath);
  }
}
