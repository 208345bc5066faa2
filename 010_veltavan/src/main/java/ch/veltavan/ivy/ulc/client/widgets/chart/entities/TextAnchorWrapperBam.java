/*
 * Maps anchor names to JFreeChart TextAnchor constants, so a text anchor given as a string can be
 * resolved with valueOf.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.entities;

import org.jfree.ui.TextAnchor;

public enum TextAnchorWrapperBam {
    /**
     * Fifteen constants: five vertical positions (top, half ascent, center, baseline, bottom),
     * each paired with left, center and right.
     */
    TOP_LEFT(TextAnchor.TOP_LEFT), TOP_CENTER(TextAnchor.TOP_CENTER), TOP_RIGHT(
            TextAnchor.TOP_RIGHT), HALF_ASCENT_LEFT(TextAnchor.HALF_ASCENT_LEFT), HALF_ASCENT_CENTER(
            TextAnchor.HALF_ASCENT_CENTER), HALF_ASCENT_RIGHT(TextAnchor.HALF_ASCENT_RIGHT), CENTER_LEFT(
            TextAnchor.CENTER_LEFT), CENTER(TextAnchor.CENTER), CENTER_RIGHT(
            TextAnchor.CENTER_RIGHT), BASELINE_LEFT(TextAnchor.BASELINE_LEFT), BASELINE_CENTER(
            TextAnchor.BASELINE_CENTER), BASELINE_RIGHT(TextAnchor.BASELINE_RIGHT), BOTTOM_LEFT(
            TextAnchor.BOTTOM_LEFT), BOTTOM_CENTER(TextAnchor.BOTTOM_CENTER), BOTTOM_RIGHT(
            TextAnchor.BOTTOM_RIGHT);

    private TextAnchor textAnchor;

    private TextAnchorWrapperBam(TextAnchor textAnchor) {
        this.textAnchor = textAnchor;
    }

    public TextAnchor getTextAnchor() {
        return textAnchor;
    }

}
