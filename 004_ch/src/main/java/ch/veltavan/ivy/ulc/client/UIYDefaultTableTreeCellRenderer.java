/*
 * Renders the cells of a table tree. While the AlbeVan look and feel is active, plain Swing
 * renderers draw each cell, and the basic label's settings are then applied on top. Otherwise
 * UILabel's own rendering is used. The tree column combines a table renderer with the border and
 * node icon of an AlbeVan tree renderer, and every other column uses a separate table renderer.
 * The three renderers are created lazily and then reused for every cell, so a property set in one
 * call stays on the renderer until a later call sets it again.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UILabel;
import com.solvozo.base.client.tabletree.JTableTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * With the AlbeVan look and feel active, cells are built from plain Swing renderers and then
 * given the basic label's tooltip, font, colors and alignment. Otherwise UILabel renders them.
 */
public class UIYDefaultTableTreeCellRenderer extends UILabel {

	/**
	 * Renders only the non-tree columns. It is kept apart from the tree-column renderer so the
	 * node icon set there never shows in ordinary cells.
	 */
	private DefaultTableCellRenderer tableCellRenderer;
	
	/**
	 * Used only for the tree column; its icon is replaced on every call with the leaf, open or
	 * closed icon.
	 */
	private DefaultTableCellRenderer tableTreeCellRenderer;
	
	private DefaultTreeCellRenderer treeCellRenderer;

	@Override
    public Component getTableTreeCellRendererComponent(JTableTree tableTree, Object value, boolean selected, boolean hasFocus, boolean expanded, boolean leaf, Object node, int row, int column) {
		if (AlbeVanLookAndFeelHelper.isAlbeVanLookAndFeelActive()) {
			//the ulcstate may change after the components get changed - therefore we collect them before composing the component
	        Font font = getBasicLabel().getFont();
	        Color background = getBasicLabel().getBackground();
	        Color foreground = getBasicLabel().getForeground();
	        int hAlign = getBasicLabel().getHorizontalAlignment();
	        int vAlign = getBasicLabel().getVerticalAlignment();

	        // The returned label is the shared renderer instance, already set up for this cell's
	        // value, selection and focus; the basic-label values collected above are applied on
	        // top of it.
	        JLabel label = (JLabel)mixAlbeVanTableAndTreeCellRendererComponent(tableTree, value, selected,
                    hasFocus, expanded, leaf, row, column);
	        label.setToolTipText(getBasicLabel().getToolTipText());
	        label.setFont(font);

	        boolean isSettingBkg = background != null && tableTree.getBackground() != null && label.getBackground() != null;
	        // The basic label's background is applied only when it differs from both the table
	        // tree's background and the background the renderer just chose. For example, a basic
	        // label background equal to the table tree's white leaves a selected cell with the
	        // selection color the renderer set.
	        boolean compareBkg = background != null && background.getRGB() != tableTree.getBackground().getRGB() && background.getRGB() != label.getBackground().getRGB();
	        if (isSettingBkg && compareBkg) {
	            label.setBackground(background);
	        }

	        label.setForeground(foreground);
	        label.setHorizontalAlignment(hAlign);
	        label.setVerticalAlignment(vAlign);

	        return label;
		}
		// Without AlbeVan, the node argument, which is unused above, is passed on to UILabel's
		// rendering.
		return super.getTableTreeCellRendererComponent(tableTree, value, selected, hasFocus, expanded, leaf, node, row, column);
    }
	
	private Component mixAlbeVanTableAndTreeCellRendererComponent(final JTableTree tableTree, Object value, boolean selected, boolean hasFocus, boolean expanded, boolean leaf, int row, int column){
		//mixing the TableCellRendererComponent of the TableTree and the TreeCellRendererComponent to get the albevan look
		DefaultTableCellRenderer tableCellRendererComponent = null;
		// convertColumnIndexToView(0) gives the view position of model column 0, so the tree
		// column is still found after the columns are reordered. For example, if it was dragged to
		// position 2, only column 2 gets the tree rendering.
		if (tableTree.convertColumnIndexToView(0) == column){
			//Render Tree Column
			tableCellRendererComponent = (DefaultTableCellRenderer)getAlbeVanDefaultTableTreeCellRenderer().
					getTableCellRendererComponent(tableTree.getBasicTable(), value, selected, hasFocus, row, column);			
				
			// Only the border and icons of the tree renderer are used; its own component is never
			// returned.
			DefaultTreeCellRenderer treeCellRendererComponent = (DefaultTreeCellRenderer) getAlbeVanDefaultTreeCellRenderer().
				getTreeCellRendererComponent(tableTree.getBasicTree(), value, selected, expanded, leaf, row, hasFocus);
			
			// border
			tableCellRendererComponent.setBorder(treeCellRendererComponent.getBorder());
			// icon
			if (leaf) {
				// Leaf is checked first, so a leaf gets the leaf icon even when expanded is true.
				// Other nodes get the open or closed icon according to their expansion state.
				tableCellRendererComponent.setIcon(treeCellRendererComponent.getLeafIcon());
			} else if (expanded) {
				tableCellRendererComponent.setIcon(treeCellRendererComponent.getOpenIcon());
			} else {
				tableCellRendererComponent.setIcon(treeCellRendererComponent.getClosedIcon());
			}
		} else {
			//Render table column 
			tableCellRendererComponent = (DefaultTableCellRenderer)getAlbeVanDefaultTableCellRenderer().
				getTableCellRendererComponent(tableTree.getBasicTable(), value, selected, hasFocus, row, column);
		}
		return tableCellRendererComponent;
	}
	
	private DefaultTableCellRenderer getAlbeVanDefaultTableCellRenderer(){
		if (tableCellRenderer == null){
			tableCellRenderer = new DefaultTableCellRenderer();
		}
		return tableCellRenderer;
	}
	
	private DefaultTableCellRenderer getAlbeVanDefaultTableTreeCellRenderer(){
		if (tableTreeCellRenderer == null) {
			tableTreeCellRenderer =new DefaultTableCellRenderer();
		}
			return tableTreeCellRenderer;
	}
	
	private DefaultTreeCellRenderer getAlbeVanDefaultTreeCellRenderer(){
		if (treeCellRenderer == null){
			// Unlike the two table renderers, this one is built by AlbeVanLookAndFeelHelper rather
			// than with a plain constructor.
			treeCellRenderer = AlbeVanLookAndFeelHelper.createAlbeVanDefaultTreeCellRenderer();
		}
		return treeCellRenderer;
	}
}
