package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.exec.modeladapter.IRichDialogComponentModel;
import ch.veltavan.ivy.richdialog.widgets.components.RComboBox;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Recordset;

import com.solvozo.base.application.IComboBoxModel;
import com.solvozo.base.application.ULCComponent;

import org.apache.commons.lang.ObjectUtils;

/*
 * ComboBox Model used by RComboBox to display a
 * Recordset including Icons
 */

public class RecordsetComboBoxModel extends RecordsetListModel implements
    IComboBoxModel, IRichDialogComponentModel
{
  /**
   * The serialVersionUID.
   */
  private static final long serialVersionUID = 0L;
  /**
   * Any object is accepted as the selection; it is not checked against the recordset's rows.
   */
  private Object selectedItem;
  private final RComboBox component;

  /**
   * @param recordset must not be null
   * @param dataAdapter must not be null, but
   * {@link NullIvyScriptModelAdapter} is allowed
   * @param iconModelAdapter must not be null, but
   * {@link NullIvyScriptModelAdapter} is allowed
   * @param toolTipAdapter 
   * @param keyFieldAdapter must not be null, but
   * {@link NullIvyScriptModelAdapter} is allowed
   */
  protected RecordsetComboBoxModel(RComboBox component, Recordset recordset, IIvyScriptModelAdapter dataAdapter, IIvyScriptModelAdapter iconModelAdapter, IIvyScriptModelAdapter toolTipAdapter, IIvyScriptModelAdapter keyFieldAdapter)
  {
    super(recordset, dataAdapter, iconModelAdapter, toolTipAdapter, keyFieldAdapter);
    this.component = component;
  }

  public Object getSelectedItem()
  {
    return selectedItem;
  }

  public void setSelectedItem(Object item)
  {
    // ObjectUtils.equals treats two nulls as equal, so clearing an already empty selection fires
    // no event.
    if (!ObjectUtils.equals(selectedItem, item))
    {
      selectedItem = item;
      // The index range -1, -1 follows the Swing combo box model convention for a change of the
      // selected item rather than of list rows.
      fireContentsChanged(this, -1, -1);
    }
  }

  /**
   * Create a new {@link RecordsetComboBoxModel}
   * @param recordset
   * @param engine
   * @param instruction optional instruction used for getting data from {@link Record}
   * and display it at the {@link RComboBox}
   * @param iconInstruction optional instruction used for getting icons from {@link Record}
   * and display it at the {@link RComboBox}
   * @param toolTipInstruction instruction used for getting a tool tip of each {@link Record}
   * of the given {@link Recordset}.
   * @param keyFieldInstruction optional instruction used for a unique key field per record
   * of the given {@link Recordset}.
   * @return the new instance of {@link RecordsetComboBoxModel}
   * @throws IvyScriptParserException parsing error
   */
  public static RecordsetComboBoxModel createRecordsetComboBoxModel(RComboBox component, Recordset recordset,
      IIvyScriptEngine engine, String instruction, String iconInstruction, String toolTipInstruction, String keyFieldInstruction) throws IvyScriptParserException
  {
    // A blank instruction does not fail here: the label falls back to the record's toString(), and
    // the other adapters become NullIvyScriptModelAdapter.
    return new RecordsetComboBoxModel(component, recordset,
        createModelAdapter(engine, instruction, IvyScriptModelAdapter.AdapterType.LABEL),
        createModelAdapter(engine, iconInstruction, IvyScriptModelAdapter.AdapterType.ICON),
        createModelAdapter(engine, toolTipInstruction, IvyScriptModelAdapter.AdapterType.TOOLTIP),
        createModelAdapter(engine, keyFieldInstruction, IvyScriptModelAdapter.AdapterType.KEY_FIELD));
  }

  @Override
  public ULCComponent getRichDialogComponent()
  {
    return component;
  }
}
