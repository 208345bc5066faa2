package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import com.solvozo.base.application.util.ULCIcon;

/**
 * Maps between keys held in the cell value and what the ULC widget shows, plus a tooltip and an
 * icon per key.
 */
public interface ICellWidgetTranslator {
  /**
   * @param displayString
   * @return key belonging to given display string
   */
  Object translateUlcToCellObject(Object displayString);

  /**
   * @param key
   * @return display string belonging to given key
   */
  Object translateCellToUlcObject(Object key);

  /**
   * @param key
   * @return tooltip belonging to given key
   */
  String getToolTipForKey(Object key);

  /**
   * @param key
   * @return icon belonging to given key
   */
  ULCIcon getIconForKey(Object key);
}
