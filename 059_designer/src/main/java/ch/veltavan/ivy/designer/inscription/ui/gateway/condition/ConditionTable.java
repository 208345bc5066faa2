/*
 * Editable SWT table with one row per condition: a 1-based position, the target name and the
 * script expression, plus move-up and move-down buttons. Rows are PidRow values keyed by a process
 * id; the row name holds the target label and the value holds the expression, which is edited and
 * validated in place. bindTo connects the table to a UiModel through IvySwtBinder, and main opens
 * a test shell with three sample rows.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.condition;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ConditionTable extends ScriptableTableComposite<ConditionTable.PidRow> {
  public ConditionTable(Composite parent, int style) {
    super(parent, style);
    // Every script cell editor gets the default inscription script actions.
    setScriptEditorModifier(cellEditorBuilder -> cellEditorBuilder.actions(IvyInscriptionScript.getDefaultActions()));
    addOrderColumn();
    addTargetColumn();
    addConditionColumn();

    withActionBar();
  }

  private void addOrderColumn() {
    var noColumn = addColumn("No", new ColumnWeightData(0, 30, true));
    noColumn.setLabelProvider(new CellLabelProvider() {
      @Override
      public void update(ViewerCell cell) {
        // The position is looked up among the table items each time a cell is painted, so the
        // number follows the current row order; for example, the third item shows "#3 ". If the
        // item were not found, indexOf would give -1 and the label would read "#0 ".
        int position = ArrayUtils.indexOf(getTable().getItems(), cell.getItem());
        cell.setText("#" + (position + 1) + " ");
      }
    });
  }

  private void addTargetColumn() {
    addColumn("Target", new ColumnWeightData(1, true))
            .withTextProvider(target -> target.name);
  }

  /**
   * The condition text is shown in the script editor's code font and checked with
   * validateExpression. The editing support reads row.value and writes the edited value's string
   * back into the same PidRow.
   */
  private void addConditionColumn() {
    // third column, after "No" and "Target"
    addColumn("Condition", new ColumnWeightData(3, true), 2)
            .withTextFont(target -> IvyScriptEditor.getDefaultCodeFont())
            .withTextProvider(target -> target.value)
            .withExtendedValidator(row -> validateExpression(row.value))
            .withEditingSupport(this::createExpressionHtmlEditor,
                    row -> row.value,
                    edit -> ((PidRow) edit.element).value = edit.value.toString());
  }

  @Override
  protected void createActionBar(ToolBar actionBar) {
    ToolItem upBtn = createUpButton(actionBar);
    upBtn.setToolTipText("Move condition up");
    ToolItem downBtn = createDownButton(actionBar);
    downBtn.setToolTipText("Move condition down");
    // Enabling is recomputed both on model changes and on selection changes, since either one can
    // put the selected row at an edge of the table.
    addChangeListener(() -> updateEnabling(upBtn, downBtn));
    viewer.getTable().addSelectionListener(SelectionAdapter.onWidgetSelected(() -> updateEnabling(upBtn, downBtn)));
  }

  private void updateEnabling(ToolItem upBtn, ToolItem downBtn) {
    int selectionIndex = viewer.getTable().getSelectionIndex();
    upBtn.setEnabled(selectionIndex > 0);
    // With 3 rows and row index 2 selected, up is enabled (2 > 0) and down is disabled (2 < 2 is
    // false). With no selection the index is -1, which disables both buttons.
    downBtn.setEnabled(selectionIndex >= 0 && selectionIndex < viewer.getTable().getItemCount() - 1);
  }

  public void bindTo(UiModel model) {
    // Each call creates a new binder for the given model.
    new IvySwtBinder().bind(model).to(this);
  }

  /**
   * Table model that fixes the row type to PidRow. The supplier reads rows, the consumer writes
   * them back, and the script model backs expression editing and validation.
   */
  public static class UiModel extends UiScriptableTableModel<PidRow> {

    public UiModel(Supplier<List<PidRow>> supplier,
                   Consumer<List<PidRow>> consumer,
                   IvyScriptInscriptionModel scriptModel) {
      super(supplier, consumer, scriptModel);
    }

  }

  /**
   * The pid identifies the target flow. It is final, while the inherited value is overwritten by
   * cell edits.
   */
  static final class PidRow extends Row {
    public final PID pid;

    public PidRow(PID pid, String name, String value) {
      super(name, value);
      this.pid = pid;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      if (obj.getClass() != getClass()) {
        return false;
      }
      PidRow other = (PidRow) obj;
      // Equality uses only pid and value, not the name, so two rows for the same target with the
      // same expression are equal even if their labels differ.
      return new EqualsBuilder()
              .append(this.pid, other.pid)
              .append(this.value, other.value)
              .isEquals();
    }

    @Override
    public int hashCode() {
      // The hash uses the same two fields as equals, which keeps equal rows hashing alike;
      // HashCodeBuilder requires both seeds to be odd, as 7 and 3 are.
      return new HashCodeBuilder(7, 3)
              .append(this.pid)
              .append(this.value)
              .toHashCode();
    }
  }

  /**
   * Opens a standalone shell showing the table with sample data, for manual testing.
   */
  public static void main(String[] args) {
    RootTestShell.run(ConditionTable::createTestTable);
  }

  private static ConditionTable createTestTable(Shell shell) {
    ConditionTable table = new ConditionTable(shell, SWT.NONE);

    List<PidRow> rows = Arrays.asList(
            new PidRow(PID.of("p1"), "yes", "0>1"),
            new PidRow(PID.of("p2"), "no", "in.dollars > 200"),
            new PidRow(PID.of("p3"), "default", "true")
    );
    // Arrays.asList returns a fixed-size list, so the rows are copied into an ArrayList before
    // they are handed to the table.
    table.setItems(new ArrayList<>(rows));

    return table;
  }
}
