/*
 * Maps four rotation names to JFreeChart CategoryLabelPositions constants, so a label rotation
 * given as a string can be resolved with valueOf.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.entities;

import org.jfree.chart.axis.CategoryLabelPositions;

public enum CategoryLabelPositionsWrapperBam {
    /**
     * The string must match a constant name exactly, case included, or valueOf throws
     * IllegalArgumentException.
     */
    DOWN_45(CategoryLabelPositions.DOWN_45), DOWN_90(CategoryLabelPositions.DOWN_90), UP_45(
            CategoryLabelPositions.UP_45), UP_90(CategoryLabelPositions.UP_90);

    private CategoryLabelPositions categoryLabelPositions;

    private CategoryLabelPositionsWrapperBam(CategoryLabelPositions categoryLabelPositions) {
        this.categoryLabelPositions = categoryLabelPositions;
    }

    public CategoryLabelPositions getCategoryLabelPositions() {
        return categoryLabelPositions;
    }
}
