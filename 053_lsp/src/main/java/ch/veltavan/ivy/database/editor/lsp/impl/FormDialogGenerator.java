/*
 * Generates a Form-based user dialog that lists and edits the rows of an imported table through
 * its entity class. create derives the dialog id from the entity class name and refuses an id that
 * already exists. It declares a dataModel field typed as a lazy data model of the entity, writes
 * the form view as pretty-printed JSON, and adds a mapping that fills dataModel from the given
 * persistence unit. The view holds a paginated, editable data table with one column per generated
 * database column plus an action column, and an edit dialog linked to that table by id. findDialog
 * uses the same id derivation to look the dialog up afterwards.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.database.editor.lsp.DatabaseColumn;
import ch.veltavan.ivy.database.editor.lsp.TableOptions;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.input.DatePicker;
import ch.veltavan.ivy.dialog.form.component.input.Input;
import ch.veltavan.ivy.dialog.form.component.structure.Dialog;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.component.table.DataTableColumn;
import ch.veltavan.ivy.dialog.form.io.DialogFormIO;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.model.Project;

import java.nio.file.FileAlreadyExistsException;
import java.util.ArrayList;
import java.util.List;

class FormDialogGenerator
{
  /**
   * Name of the dialog's data field. The table value #{data.dataModel} and the mapping target
   * out.dataModel both depend on it.
   */
  private static final String DATA_MODEL = "dataModel";
  /**
   * Used both as the table's edit dialog id and as the edit dialog's cid, so changing it in one
   * place keeps the two linked.
   */
  private static final String EDIT_DIALOG_ID = "editDialog";
  /**
   * Used as the table's id and cid and as the edit dialog's linked component.
   */
  private static final String TABLE_ID = "table";
  private static final String EL_END = "}";
  /**
   * Joined with an attribute name and EL_END to form a row expression; for example, "name" gives
   * "#{currentRow.name}".
   */
  private static final String CURRENT_ROW = "#{currentRow.";
  private static final String INPUT = "Input";
  private final TableOptions options;
  private final Project project;
  /**
   * Name of the persistence unit that the generated data model reads from.
   */
  private final String persistence;

  private FormDialogGenerator(TableOptions options, Project project, String persistence)
  {
    this.options = options;
    this.project = project;
    this.persistence = persistence;
  }

  static void createFormDialog(TableOptions options, Project project, String persistence) throws FileAlreadyExistsException
  {
    new FormDialogGenerator(options, project, persistence).create();
  }

  private void create() throws FileAlreadyExistsException
  {
    String fqnEntityClassName = getFullQualifiedEntityClassName(options);
    String dialogId = getDialogId(fqnEntityClassName);
    IProjectUserDialogManager manager = IProjectUserDialogManager.of(project);
    IProjectUserDialog dialog = manager.getUserDialog(dialogId);
    // If a dialog with the derived id already exists, generation stops with
    // FileAlreadyExistsException before anything is created.
    if (dialog != null)
    {
      throw new FileAlreadyExistsException(dialogId);
    }
    var builder = new DialogCreationParameters.Builder(project, dialogId);
    builder.viewTechId("Form");
    // For entity "my.app.Person" the field type is
    // "org.primefaces.model.LazyDataModel<my.app.Person>".
    List<VariableDesc> attributes = List.of(VariableDesc.var(DATA_MODEL, "org.primefaces.model.LazyDataModel<" + fqnEntityClassName + ">"));
    builder.dataClassFields(attributes);
    String form = createForm();
    builder.viewContent(form);
    builder.calleeParamMappings(createParamMappings());
    IUserDialog userDialog = manager.createProjectUserDialog(builder.toCreationParams());
    // The description is set on the process of the dialog just created, and it needs save to be
    // persisted.
    IProcess process = userDialog.getProcess();
    process.getModel().setDescription("User dialog for database table " + options.table().name());
    process.save();
  }

  /**
   * Returns whatever the manager returns for the derived id; create treats null from the same
   * lookup as meaning no dialog exists.
   */
  static IUserDialog findDialog(TableOptions options, Project project)
  {
    String dialogId = getDialogId(getFullQualifiedEntityClassName(options));
    IProjectUserDialogManager manager = IProjectUserDialogManager.of(project);
    return manager.getUserDialog(dialogId);
  }

  private static String getDialogId(String fqnEntityClassName)
  {
    // For example, "my.app.Person" gives the dialog id "my.app.PersonForm".
    return fqnEntityClassName + "Form";
  }

  private static String getFullQualifiedEntityClassName(TableOptions options)
  {
    return options.namespace() + "." + options.table().entityClassName();
  }

  private String createForm()
  {
    Form form = new Form();
    DataTable table = createTable();
    List<DataTableColumn> columns = createColumns();
    table.setComponents(columns);
    Dialog editDialog = createEditDialog();
    // The table comes first and the edit dialog second among the form's components.
    List<Form.Component> components = List.of(table, editDialog);
    form.setComponents(components);
    return DialogFormIO.writeJson(form).toPrettyString();
  }

  private DataTable createTable()
  {
    DataTable table = new DataTable();
    table.setId(TABLE_ID);
    table.setCid(TABLE_ID);
    table.setValue("#{data." + DATA_MODEL + "}");
    table.setPaginator(true);
    table.setMaxRows("20");
    table.setIsEditable(true);
    // Row editing goes through the dialog whose cid is EDIT_DIALOG_ID.
    table.setEditDialogId(EDIT_DIALOG_ID);
    table.setAddButton(true);
    return table;
  }

  private List<DataTableColumn> createColumns()
  {
    ArrayList<DataTableColumn> columns = new ArrayList<>();
    options.table().columns().stream()
            .filter(DatabaseColumn::generate)
            .forEach(col -> columns.add(createColumn(col)));
    // The action column is appended after all data columns, so it is always the last one.
    columns.add(createActionColumn());
    return columns;
  }

  private static DataTableColumn createColumn(DatabaseColumn dbColumn)
  {
    DataTableColumn column = new DataTableColumn();
    // For attribute "firstName" this gives cid "firstNameColumn", header "firstName" and value
    // "#{currentRow.firstName}".
    column.setCid(dbColumn.entityAttributeName() + "Column");
    column.setHeader(FormExpression.expr(dbColumn.entityAttributeName()));
    column.setValue(FormExpression.expr(CURRENT_ROW + dbColumn.entityAttributeName() + EL_END));
    return column;
  }

  private DataTableColumn createActionColumn()
  {
    DataTableColumn column = new DataTableColumn();
    column.setAsActionColumn(true);
    column.setCid("actionColumn");
    column.setHeader(FormExpression.expr("Action"));
    Button editButton = createEditButton();
    Button deleteButton = createDeleteButton();
    // Edit comes before delete in the action column, and delete asks for confirmation first.
    column.setComponents(List.of(editButton, deleteButton));
    return column;
  }

  private Button createEditButton()
  {
    Button editButton = new Button();
    editButton.setCid("editButton");
    editButton.setType(Button.ButtonType.EDIT);
    editButton.setAction(FormExpression.expr("editRow"));
    editButton.setIcon("pi pi-pencil");
    return editButton;
  }

  private Button createDeleteButton()
  {
    Button deleteButton = new Button();
    deleteButton.setCid("deleteButton");
    deleteButton.setType(Button.ButtonType.DELETE);
    deleteButton.setAction(FormExpression.expr("deleteRow"));
    deleteButton.setVariant(Button.ButtonVariant.DANGER);
    deleteButton.setIcon("pi pi-trash");
    deleteButton.setConfirmDialog(true);
    deleteButton.setConfirmHeader(FormExpression.expr("Delete Confirmation"));
    deleteButton.setConfirmMessage(FormExpression.expr("Are you sure you want to delete row: #{row}?"));
    deleteButton.setConfirmOkValue(FormExpression.expr("Delete"));
    deleteButton.setConfirmCancelValue(FormExpression.expr("Cancel"));
    return deleteButton;
  }

  private Dialog createEditDialog()
  {
    Dialog dialog = new Dialog();
    dialog.setCid(EDIT_DIALOG_ID);
    dialog.setHeader(FormExpression.expr("Edit Row"));
    dialog.setLinkedComponent(TABLE_ID);
    ArrayList<Form.Component> components = new ArrayList<>();
    // Auto-increment columns get no input, matching the identity generated value that
    // EntityClassGenerator puts on those fields. Columns not flagged for generation are skipped,
    // as in the table.
    options.table().columns().stream().filter(c -> c.generate() && !c.autoIncrement())
            .forEach(col -> components.add(createInputField(col)));
    dialog.setComponents(components);
    List<Button> buttons = createDialogButtons();
    dialog.setButtons(buttons);
    return dialog;
  }

  private List<Button> createDialogButtons()
  {
    Button cancelButton = createCancelButton();
    Button saveButton = createSaveButton();
    // Cancel comes before save in the dialog's button list.
    return List.of(cancelButton, saveButton);
  }

  private Button createCancelButton()
  {
    Button cancelButton = new Button();
    cancelButton.setCid("cancelButton");
    cancelButton.setName(FormExpression.expr("Cancel"));
    cancelButton.setAction(FormExpression.expr("cancelEdit"));
    cancelButton.setVariant(Button.ButtonVariant.SECONDARY);
    cancelButton.setStyle(Button.ButtonStyle.FLAT);
    cancelButton.setType(Button.ButtonType.DIALOGCANCEL);
    return cancelButton;
  }

  private Button createSaveButton()
  {
    Button saveButton = new Button();
    saveButton.setCid("saveButton");
    saveButton.setName(FormExpression.expr("Save"));
    saveButton.setAction(FormExpression.expr("saveEdit"));
    saveButton.setIcon("si si-check-1");
    saveButton.setType(Button.ButtonType.DIALOGSAVE);
    return saveButton;
  }

  private Form.Component createInputField(DatabaseColumn column)
  {
    // Picks the component from the converter's category for the attribute type: TEXT gives a plain
    // input, NUMBER a number input and DATE a date picker. Each cid is the attribute name plus
    // "Input", for example "firstNameInput".
    return switch( TypeToInputFieldTypeConverter.toInputFieldType(column.entityAttributeType()))
    {
      case TEXT -> createInput(column);
      case NUMBER -> createNumberInput(column);
      case DATE -> createDatePicker(column);
    };
  }

  private DatePicker createDatePicker(DatabaseColumn column)
  {
    DatePicker datePicker = new DatePicker();
    datePicker.setCid(column.entityAttributeName() + INPUT);
    datePicker.setLabel(FormExpression.expr(column.entityAttributeName()));
    datePicker.setValue(FormExpression.expr(CURRENT_ROW + column.entityAttributeName() + EL_END));
    return datePicker;
  }

  private Input createNumberInput(DatabaseColumn column)
  {
    // Reuses the plain text input and only switches its type, so cid, label and value match those
    // from createInput.
    Input input = createInput(column);
    input.setType(Input.InputType.NUMBER);
    return input;
  }

  private Input createInput(DatabaseColumn column)
  {
    Input input = new Input();
    input.setCid(column.entityAttributeName() + INPUT);
    input.setLabel(FormExpression.expr(column.entityAttributeName()));
    input.setValue(FormExpression.expr(CURRENT_ROW + column.entityAttributeName() + EL_END));
    return input;
  }

  private List<Mapping> createParamMappings()
  {
    // Appends ".class" so the mapped expression passes the entity's class literal. The target
    // out.dataModel is the field declared in create.
    String entity = options.namespace() + "." + options.table().entityClassName() + ".class";
    // For persistence unit "myDb" and entity "my.app.Person" this gives "new
    // ch.veltavan.ivy.jsf.primefaces.model.LazyJpaDataModel(my.app.Person.class,
    // ivy.persistence.get(\"myDb\"))".
    return List.of(new Mapping("out." + DATA_MODEL, "new ch.veltavan.ivy.jsf.primefaces.model.LazyJpaDataModel(" + entity + ", ivy.persistence.get(\"" + persistence + "\"))"));
  }
}
