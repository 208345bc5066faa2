/*
 * Form control for editing an entity class: it extends the data class editor with a database table
 * name field and extra table columns for DB field, length, properties and association, each paired
 * with its own label provider and editing support. The table name text and the entity model are
 * kept in step in both directions: refresh copies the model value into the text, and a modify
 * listener copies user edits back. A verify listener vetoes user edits when the editor cannot be
 * modified, while the updatingGui flag lets refresh's own programmatic text changes through.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor.AssociationCellEditor;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor.PropertiesCellEditor;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.AssociationColumnEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.DbFieldColumnEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.DbFieldLengthColumnEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.PropertiesColumnEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.AssociationColumnLabelProvider;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.DbFieldColumnLabelProvider;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.DbFieldLengthColumnLabelProvider;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.PropertiesColumnLabelProvider;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.Annotation;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;
import ch.veltavan.ivy.scripting.streamInOut.DefaultTypeAnalyser;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EntityClassEditorControl extends DataClassEditorControl
{
  /**
   * True only while refresh writes the model value into the text, so the verify listener does not
   * block that programmatic update.
   */
  private boolean updatingGui = false;
  private Text dbTableNameText;

  EntityClassEditorControl(Composite parent, DataClassEditor editor, IDataClass dataClass)
  {
    super(parent, editor, dataClass);
    // Asking for help on this control opens the entity class editor help.
    parent.addHelpListener(e -> DesignerHelp.entityClassEditor());
  }

  @Override
  protected void createClassFields(Composite parent, FormToolkit ftk)
  {
    // The table name row is created after the inherited class fields.
    super.createClassFields(parent, ftk);

    Label label = ftk.createLabel(parent, "DB Table Name: ");
    label.setForeground(ftk.getColors().getColor(IFormColors.TITLE));
    label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    label.setToolTipText("The name of the database table. If empty class name is used.");

    dbTableNameText = ftk.createText(parent, "");
    dbTableNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    dbTableNameText.addModifyListener(new DbTableNameModifierListener());
    dbTableNameText.addVerifyListener(new DbTableNameVerifyListener());
  }

  @Override
  public void refresh()
  {
    super.refresh();
    // setText fires verify and modify events; the flag keeps the read-only check from rejecting
    // it, and finally clears it even if setText throws.
    updatingGui = true;
    try
    {
      // Skipping an unchanged value avoids firing the listeners for nothing.
      if (!dbTableNameText.getText().equals(getEntityClass().getDatabaseTableName()))
      {
        dbTableNameText.setText(getEntityClass().getDatabaseTableName());
      }
    }
    finally
    {
      updatingGui = false;
    }
  }

  @Override
  protected String getResourceName()
  {
    return "IvyScript Entity Class";
  }

  @Override
  protected void createColumns(IIvyProject ivyProject)
  {
    // Creation order fixes the left-to-right column order; the numeric arguments are handed
    // unchanged to the base-class column builders.
    createIconColumn();
    createNameColumn(ivyProject, 8, 90);
    createTypeColumn(ivyProject, 8, 100);
    createDbFieldColumn();
    createPersistentColumn(4, 80);
    createDbFieldLengthColumn();
    createPropertiesColumn();
    createAssociationColumn();
    createCommentColumn(5, 100);
  }

  private void createDbFieldColumn()
  {
    TableViewerColumn dbFieldColumn = createBasicColumn(8, 100, "DB Field");

    Table table = tableViewer.getTable();
    dbFieldColumn.setLabelProvider(new DbFieldColumnLabelProvider(table.getDisplay()));
    createNavigatableTextCellEditor(table);
    addEditingSupportToColumn(dbFieldColumn, new DbFieldColumnEditingSupport(this, dbFieldColumn, createNavigatableTextCellEditor(table)));
  }

  private void createDbFieldLengthColumn()
  {
    TableViewerColumn dbFieldLengthColumn = createBasicColumn(5, 40, "Length");

    Table table = tableViewer.getTable();
    dbFieldLengthColumn.setLabelProvider(new DbFieldLengthColumnLabelProvider(table.getDisplay()));
    addEditingSupportToColumn(
            dbFieldLengthColumn,
            new DbFieldLengthColumnEditingSupport(this, dbFieldLengthColumn, createNavigatableTextCellEditor(table)));
  }

  private void createPropertiesColumn()
  {
    TableViewerColumn propertiesColumn = createBasicColumn(8, 50, "Properties");

    Table table = tableViewer.getTable();
    PropertiesColumnLabelProvider propertiesColumnLabelProvider = new PropertiesColumnLabelProvider(table.getDisplay());
    propertiesColumn.setLabelProvider(propertiesColumnLabelProvider);
    // The same label provider instance is handed to the cell editor as well as to the column.
    addEditingSupportToColumn(propertiesColumn, new PropertiesColumnEditingSupport(this, propertiesColumn, new PropertiesCellEditor(table, propertiesColumnLabelProvider, this)));
  }

  private void createAssociationColumn()
  {
    TableViewerColumn cascadeColumn = createBasicColumn(8, 100, "Association");

    Table table = tableViewer.getTable();
    AssociationColumnLabelProvider labelProvider = new AssociationColumnLabelProvider(table.getDisplay());
    cascadeColumn.setLabelProvider(labelProvider);
    addEditingSupportToColumn(cascadeColumn, new AssociationColumnEditingSupport(this, cascadeColumn, new AssociationCellEditor(table, labelProvider, this)));
  }

  /**
   * Builds a new type analyser on each call, resolving types through the class loader of the Ivy
   * project that owns this data class; the loader getter is passed as a method reference rather
   * than being called here.
   */
  public ITypeAnalyser getTypeAnalyser()
  {
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(getDataClass());
    return new DefaultTypeAnalyser(ivyProject::getProjectClassLoader);
  }

  /**
   * Pushes user edits of the table name into the entity class; the equality check skips the setter
   * when refresh has just written the same value.
   */
  private class DbTableNameModifierListener implements ModifyListener
  {
    @Override
    public void modifyText(ModifyEvent e)
    {
      String tableName = dbTableNameText.getText();
      if (!tableName.equals(getEntityClass().getDatabaseTableName()))
      {
        getEntityClass().setDatabaseTableName(tableName);
      }
    }
  }

  /**
   * Cancels a text change when the editor reports it cannot be modified, except while refresh is
   * writing the text.
   */
  private class DbTableNameVerifyListener implements VerifyListener
  {
    @Override
    public void verifyText(VerifyEvent e)
    {
      if (!updatingGui)
      {
        if (!editor.canModify())
        {
          e.doit = false;
        }
      }
    }
  }

  /**
   * Assumes the edited data class is an entity class; any other type fails with a
   * ClassCastException.
   */
  protected IEntityClass getEntityClass()
  {
    return (IEntityClass) getDataClass();
  }

  /**
   * Entity classes offer no annotations to choose from here.
   */
  @Override
  protected List<Annotation> getAvailableAnnotations()
  {
    return Collections.emptyList();
  }

}
