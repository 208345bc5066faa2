/*
 * Maps anchor names to JFreeChart ItemLabelAnchor constants, so an item label anchor given as a
 * string can be resolved through valueOf and getItemLabelAnchor.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.entities;

import org.jfree.chart.labels.ItemLabelAnchor;

public enum ItemLabelAnchorWrapperBam {
    /**
     * Lookup goes by the constant name, not by the wrapped anchor, so renaming or removing a
     * constant breaks any caller that passes that name as a string; the declaration order only
     * affects ordinal() and values().
     */
    CENTER(ItemLabelAnchor.CENTER), INSIDE1(ItemLabelAnchor.INSIDE1), INSIDE2(ItemLabelAnchor.INSIDE2), INSIDE3(
            ItemLabelAnchor.INSIDE3), INSIDE4(ItemLabelAnchor.INSIDE4), INSIDE5(ItemLabelAnchor.INSIDE5), INSIDE6(
            ItemLabelAnchor.INSIDE6), INSIDE7(ItemLabelAnchor.INSIDE7), INSIDE8(ItemLabelAnchor.INSIDE8), INSIDE9(
            ItemLabelAnchor.INSIDE9), INSIDE10(ItemLabelAnchor.INSIDE10), INSIDE11(ItemLabelAnchor.INSIDE11), INSIDE12(
            ItemLabelAnchor.INSIDE12), OUTSIDE1(ItemLabelAnchor.OUTSIDE1), OUTSIDE2(ItemLabelAnchor.OUTSIDE2), OUTSIDE3(
            ItemLabelAnchor.OUTSIDE3), OUTSIDE4(ItemLabelAnchor.OUTSIDE4), OUTSIDE5(ItemLabelAnchor.OUTSIDE5), OUTSIDE6(
            ItemLabelAnchor.OUTSIDE6), OUTSIDE7(ItemLabelAnchor.OUTSIDE7), OUTSIDE8(ItemLabelAnchor.OUTSIDE8), OUTSIDE9(
            ItemLabelAnchor.OUTSIDE9), OUTSIDE20(ItemLabelAnchor.OUTSIDE10), OUTSIDE11(ItemLabelAnchor.OUTSIDE11), OUTSIDE12(
            ItemLabelAnchor.OUTSIDE12), OUTSIDE10(ItemLabelAnchor.OUTSIDE10);

    private ItemLabelAnchor itemLabelAnchor;

    private ItemLabelAnchorWrapperBam(ItemLabelAnchor itemLabelAnchor) {
        this.itemLabelAnchor = itemLabelAnchor;
    }

    public ItemLabelAnchor getItemLabelAnchor() {
        return itemLabelAnchor;
    }

}
