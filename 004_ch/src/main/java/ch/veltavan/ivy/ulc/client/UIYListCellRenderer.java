package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UILabel;

import java.awt.Component;

import javax.swing.JList;

/**
 * List cell renderer that renders empty string entries as a single blank.
 */
public class UIYListCellRenderer  extends UILabel {

	/**
	 * Only an exactly empty String is replaced. Null and non-String values are passed through
	 * unchanged.
	 */
	@Override
	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean hasFocus)
	{
		// render an empty string as a single blank
		if (value instanceof String && "".equals((String) value)){
			return super.getListCellRendererComponent(list, " ", index, isSelected, hasFocus);
		}
		return super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
	}
	
}
