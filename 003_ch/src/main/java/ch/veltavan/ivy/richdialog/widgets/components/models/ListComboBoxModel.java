package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.exec.modeladapter.IRichDialogComponentModel;
import ch.veltavan.ivy.richdialog.widgets.components.RComboBox;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.List;

import com.solvozo.base.application.IComboBoxModel;
import com.solvozo.base.application.ULCComponent;

import org.apache.commons.lang.ObjectUtils;

/**
 * A combo box model the lists the provided list of entries as the model
 * values.
 */
public final class ListComboBoxModel extends  ListListModel implements IComboBoxModel, IRichDialogComponentModel {
  private static final long serialVersionUID = 0L;
  /**
   * Not checked against the list, so any item can be selected, including null.
   */
  private Object selectedItem;
  private final RComboBox component;

  /** Private constructor to control the instance creation. The factory method
   * {@link #createListComboBoxModel(RComboBox,List,IIvyScriptEngine,String,String,String,String)}
   * must be called to create an instance.
   */
  private ListComboBoxModel(RComboBox comboBox, List<?> list, IIvyScriptModelAdapter adapter, 
      IIvyScriptModelAdapter iconAdapter, IIvyScriptModelAdapter toolTipAdapter, IIvyScriptModelAdapter keyFieldAdapter) {
    super(list, adapter, iconAdapter, toolTipAdapter, keyFieldAdapter);
    this.component = comboBox;
  }

  @Override
  public Object getSelectedItem() {
    return selectedItem;
  }

  @Override
  public void setSelectedItem(Object item) {
    // Null-safe equality, so setting an equal item again fires no event. The range -1 to -1
    // follows the combo box convention for a selection change rather than an item change.
    if (!ObjectUtils.equals(item, selectedItem)) {
      this.selectedItem = item;
      fireContentsChanged(this, -1, -1);
    }
  }

  /**
   * Creates a list combo box model.
   * 
   * @param comboBox
   *          The combo box the model belongs to.
   * @param list
   *          The list to be listed.
   * @param ivyScriptEngine
   *          The ivy script engine to be used.
   * @param labelInstruction
   *          The instruction to map the model entry to a label string.
   * @param iconInstruction
   *          The instruction to map the model entry to a icon.
   * @param toolTipInstruction
   *          The instruction to map the model entry to a tool tip string.
   * @param keyFieldInstruction
   *          The instruction to map the model entry to a key value.
   * @return The Combo Box Model instance.
   * @throws IvyScriptParserException
   *           if one of the provide instructions cannot be parsed.
   */
  public static ListComboBoxModel createListComboBoxModel(RComboBox comboBox, List<?> list, IIvyScriptEngine ivyScriptEngine,
      String labelInstruction, String iconInstruction, String toolTipInstruction, String keyFieldInstruction) throws IvyScriptParserException {
    // Adapters are built in the constructor's parameter order: label, icon, tool tip, key field. A
    // parser exception from any instruction propagates, and no model is created.
    return new ListComboBoxModel(comboBox, list, createModelAdapter(list, ivyScriptEngine,
        labelInstruction, IvyScriptModelAdapter.AdapterType.LABEL), createModelAdapter(list, ivyScriptEngine,
        iconInstruction, IvyScriptModelAdapter.AdapterType.ICON), createModelAdapter(list, ivyScriptEngine,
        toolTipInstruction, IvyScriptModelAdapter.AdapterType.TOOLTIP), createModelAdapter(list, ivyScriptEngine,
        keyFieldInstruction, IvyScriptModelAdapter.AdapterType.KEY_FIELD));
  }

  @Override
  public ULCComponent getRichDialogComponent() {
    // The combo box given at creation, which this model belongs to.
    return this.component; 
  }
}
