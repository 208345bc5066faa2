package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UILabel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * With AlbeVan active, a lazily created AlbeVan tree renderer draws the cell, and the basic
 * label's tooltip and icon are copied onto it.
 */
public class UIYDefaultTreeCellRenderer extends UILabel {
	
	private TreeCellRenderer renderer;

	@Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (AlbeVanLookAndFeelHelper.isAlbeVanLookAndFeelActive()) {
	        JLabel label = (JLabel)getAlbeVanTreeCellRenderer().getTreeCellRendererComponent(tree, value, selected, expanded,
	                leaf, row, hasFocus);
			label.setToolTipText(getBasicLabel().getToolTipText());
			Icon icon = getBasicLabel().getIcon();
			// A null icon keeps the icon the AlbeVan renderer chose for the node state.
			if (icon != null) {
		        label.setIcon(icon);
			}
			return label;
		}
		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }
	
	
	private TreeCellRenderer getAlbeVanTreeCellRenderer(){
		if (renderer == null){
			renderer = AlbeVanLookAndFeelHelper.createAlbeVanDefaultTreeCellRenderer();
		}
		return renderer;
	}
}
