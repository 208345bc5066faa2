/*
 * A combo box model that lists every value of an enumeration type, as returned by
 * EnumerationHelper, and keeps the selected item. The factory builds the value list and four
 * script adapters, for label, icon, tooltip and key field, from the engine and provider strings.
 * It hands them to the ListListModel superclass. The owning RComboBox is kept only so that
 * getRichDialogComponent can return it.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.exec.modeladapter.IRichDialogComponentModel;
import ch.veltavan.ivy.richdialog.widgets.components.EnumerationHelper;
import ch.veltavan.ivy.richdialog.widgets.components.RComboBox;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.List;

import com.solvozo.base.application.IComboBoxModel;
import com.solvozo.base.application.ULCComponent;

import org.apache.commons.lang.ObjectUtils;

public final class EnumComboBoxModel extends ListListModel implements IComboBoxModel,
    IRichDialogComponentModel
{
  private static final long serialVersionUID = 0L;

  private Object selectedItem;

  private final RComboBox component;

  /**
   * The constructor is private, so instances are made only through createEnumComboBoxModel.
   */
  private EnumComboBoxModel(RComboBox comboBox, List<?> list, IIvyScriptModelAdapter modelAdapter,
      IIvyScriptModelAdapter iconAdapter, IIvyScriptModelAdapter toolTipAdapter, IIvyScriptModelAdapter keyFieldAdapter)
  {
    super(list, modelAdapter, iconAdapter, toolTipAdapter, keyFieldAdapter);
    component = comboBox;
  }

  public Object getSelectedItem()
  {
    return this.selectedItem;
  }

  public void setSelectedItem(Object item)
  {
    // The comparison is null-safe. Setting the current item again, or null when nothing is
    // selected, fires nothing. An actual change fires contentsChanged with -1 as both indices.
    if (!ObjectUtils.equals(item, this.selectedItem))
    {
      this.selectedItem = item;
      fireContentsChanged(this, -1, -1);
    }
  }

  public static <T> EnumComboBoxModel createEnumComboBoxModel(RComboBox comboBox, Class<T> clazz,
      IIvyScriptEngine ivyScriptEngine, String labelProvider, String iconProvider, String toolTipProvider,
      String keyFieldProvider) throws IvyScriptParserException
  {
    List<T> enumValues = List.create(clazz);
    // With a null class no values are added, and the adapters are built over an empty list.
    if (clazz != null)
    {
      for (T o : EnumerationHelper.getEnumerationValues(clazz))
      {
        enumValues.add(o);
      }
    }
    return new EnumComboBoxModel(comboBox, enumValues, createModelAdapter(enumValues, ivyScriptEngine, labelProvider,
        IvyScriptModelAdapter.AdapterType.LABEL), createModelAdapter(enumValues, ivyScriptEngine, iconProvider, IvyScriptModelAdapter.AdapterType.ICON),
            createModelAdapter(enumValues, ivyScriptEngine, toolTipProvider, IvyScriptModelAdapter.AdapterType.TOOLTIP), 
            createModelAdapter(enumValues, ivyScriptEngine, keyFieldProvider, IvyScriptModelAdapter.AdapterType.KEY_FIELD));
  }

  @Override
  public ULCComponent getRichDialogComponent()
  {
    return component;
  }
}
