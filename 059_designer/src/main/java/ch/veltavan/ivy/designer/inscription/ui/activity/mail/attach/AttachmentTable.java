/*
 * SWT table for editing email attachments as IvyScript expressions, one column per row value, with
 * an action bar holding add and remove buttons. Each row is a FileEntry holding raw expression
 * text; the column shows it in the code font, validates it and edits it with a script editor whose
 * content mode turns downloadable objects into lookup calls. AttachmentTableBinder connects a
 * table model and its add and remove actions to the table and the button fields, which only
 * createActionBar assigns, so the buttons must exist before binding.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.attach;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorStandardModus;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.ui.model.swt.TableModelBinder;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.ui.model.swt.SwtActionModelBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AttachmentTable extends ScriptableTableComposite<AttachmentTable.FileEntry>
{
  private ToolItem addButton;
  private ToolItem removeButton;

  public AttachmentTable(Composite parent, int style)
  {
    super(parent, style);
    withActionBar();
    addExpressionColumn();
  }

  private void addExpressionColumn()
  {
    // The expression is the only column, so it sits at index 0.
    var colIndex = 0;
    // One reader is shared by the validator and the editing support, so both see the same raw text
    // the column displays.
    Function<FileEntry, Object> read = fileEntry-> fileEntry.value;

    // Weight 3 with resizing allowed; edits write the edited value, cast to String, straight into
    // the row's value.
    addColumn("Attachment", new ColumnWeightData(3, true), colIndex)
      .withTextProvider(fileEntry -> fileEntry.value)
      .withTextFont(table -> IvyScriptEditor.getDefaultCodeFont())
      .withExtendedValidator(row -> validateExpression((String) read.apply(row)))
      .withEditingSupport(() -> createScriptEditor(new IvyCmFind(), IvyScriptEditorBuilder.EditorType.SCRIPT),
        read, edit -> edit.element.value = (String) edit.value);

  }

  /**
   * Script editor mode for the attachment column: a selected downloadable content object becomes a
   * lookup call on its path, for example path /Files/report gives
   * ivy.cm.findObject("/Files/report"); any other selection uses the standard conversion.
   */
  private static class IvyCmFind extends IvyScriptEditorStandardModus
  {
    public IvyCmFind()
    {
      super(true);
    }

    @Override
    public String convertToExpression(IIvyScriptEditorModus.SelectedContentObject selected)
    {
      if (selected.isDownloadable())
      {
        return "ivy.cm.findObject(\""+selected.path()+"\")";
      }
      return super.convertToExpression(selected);
    }
  }

  @Override
  protected void createActionBar(ToolBar actionBar)
  {
    // Kept in fields because AttachmentTableBinder reads them to attach the model's actions.
    addButton = createAddButton(actionBar);
    removeButton = createRemoveButton(actionBar);
  }

  public static class AttachmentTableBinder
  {
    public static void bind(AttachmentTableUiModel model, AttachmentTable table)
    {
      // Binds rows first, then each action to its button; a null button field here means the
      // action bar was not built.
      new TableModelBinder(model).to(table);
      new SwtActionModelBinder(model.add).to(table.addButton);
      new SwtActionModelBinder(model.remove).to(table.removeButton);
    }
  }

  public static void main(String[] args)
  {
    RootTestShell.run(AttachmentTable::createTestTable);
  }

  /**
   * Builds a standalone table with two sample rows for manual viewing; the list is copied into an
   * ArrayList so the table gets a mutable list.
   */
  private static AttachmentTable createTestTable(Shell shell)
  {
    var table = new AttachmentTable(shell, SWT.NONE);
    table.withNewRowSupplier(()-> new FileEntry());
    var params = List.of(
            new FileEntry("21"),
            new FileEntry("new java.io.File(\"/tmp/error.log\"")
            );
    table.setItems(new ArrayList<>(params));
    return table;
  }

  /**
   * One attachment row holding the raw expression text; equality and hash depend only on that
   * text.
   */
  public static class FileEntry
  {
    private String value;

    public FileEntry()
    {
      this("");
    }

    public FileEntry(String file)
    {
      value = file;
    }

    public String getValue()
    {
      return value;
    }

    /**
     * Null, empty and whitespace-only values all count as empty.
     */
    public boolean isEmpty()
    {
      return StringUtils.isBlank(value);
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (obj == this)
      {
        return true;
      }
      // Exact class comparison, so a subclass instance is never equal to a FileEntry even with the
      // same value.
      if (FileEntry.class != obj.getClass())
      {
        return false;
      }
      final FileEntry other = (FileEntry) obj;
      return new EqualsBuilder().
              append(value, other.value).
              isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder().
              append(value).
              toHashCode();
    }
  }
}
