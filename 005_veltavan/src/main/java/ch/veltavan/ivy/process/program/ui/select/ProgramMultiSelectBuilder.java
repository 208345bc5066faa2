package ch.veltavan.ivy.process.program.ui.select;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;
import ch.veltavan.ivy.process.program.ui.ProgramWidgetConfigurable;

import java.util.List;

/**
 * Select zero or more items from a list of {@link SelectItem items}.
 *
 * <p>Uses multiple lines, a multi-select box to choose from and the {@link ProgramConfig#getList(String)} method of the
 * element executor to receive the selected items in order of their selection.
 */
@ExtensionAPI
@Experimental
public interface ProgramMultiSelectBuilder extends ProgramWidgetConfigurable<ProgramMultiSelectBuilder> {

  /**
   * Define all available selectable items. {@link SelectItem#of(String)}
   *
   * @param items available
   * @return the same builder to chain calls
   */
  ProgramMultiSelectBuilder items(List<SelectItem> items);

  /**
   * Items offered for selection. Only the ids of the selected items are stored, and getList
   * returns them in selection order.
   */
  List<SelectItem> items();

}
