package ch.veltavan.ivy.ulc.client.widgets.chart.entities;

import ch.veltavan.ivy.ulc.client.widgets.utils.StringUtilsBam;

import java.awt.Font;
import java.awt.Paint;
import java.text.BreakIterator;

import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.text.TextBlock;
import org.jfree.text.TextMeasurer;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.TextAnchor;

public class VChartUtilBam {

    /**
     * Chooses a tick spacing for gauge charts, based on the order of magnitude of the range.
     *
     * @param range range value
     * @param digit digit on log10
     * @return round tick spacing value
     */
    public static Double chooseGaugeTickSpacing(Double range, int digit) {
        // Digits below -2 also end up with 1.0. A zero range gives log10 of negative infinity,
        // which casts to Integer.MIN_VALUE and lands here too.
        double d = 1.0;
        if (digit == -2) {
            d = 0.01; //0.01 <= range < 0.1
        } else if (digit == -1) {
            d = 0.1; //0.1 <= range < 1
        } else if (digit == 0) {
            d = 1.0;
        } else if (digit > 0) {
            d = calculateGaugeTickSpacing(range, digit);
        }
        return d;
    }

    /**
     * Calculates a nice guessed value for tick spacing
     *
     * @param range range value
     * @param digit digit on log10
     * @return round tick spacing value
     */
    public static Double calculateGaugeTickSpacing(Double range, int digit) {
        // For example, range 35 gives digit 1 and fraction 3.5, which rounds to 4 for a spacing of
        // 4. Range 2500 gives digit 3 and fraction 2.5, which is ceiled to 3 for a spacing of 300.
        double round = Math.round(range);
        // The double-to-int cast clamps, so from digit 10 up tenPower stays at Integer.MAX_VALUE.
        int tenPower = (int) Math.pow(10.0d, digit);

        double fraction = round / tenPower;
        double tickSpacing;
        if (digit < 3) {
            // Math.round returns long, so this is long division. It is exact because tenPower is
            // at least 10 here.
            tickSpacing = (Math.round(fraction) * tenPower) / 10;
        } else {
            // From three digits on, the spacing rounds up instead of to the nearest value.
            tickSpacing = (Math.ceil(fraction) * tenPower) / 10;
        }
        return tickSpacing;
    }

    // ********************************************************************************************

    /**
     * Creates a new instance of {@link TextBlock} containing the given text, abbreviated to at most
     * 40 characters.
     *
     * @param text             Text which will be contained inside new TextBlock
     * @param font             Font of the text
     * @param paint            Text color
     * @param maxWidth         Maximum width in pixels for the returned TextBlock (not used)
     * @param textMeasurer     text measurer (not used)
     *
     * @return A new instance of TextBlock
     */
    public static TextBlock createTextBlock(String text, Font font, Paint paint, float maxWidth,
        TextMeasurer textMeasurer) {
        TextBlock result = new TextBlock();
        BreakIterator iterator = BreakIterator.getLineInstance();

        iterator.setText(text);
        // The block always holds exactly one line, whatever maxWidth is.
        result.addLine(StringUtilsBam.abbreviate(text, 40), font, paint);
        return result;
    }

    public static String getTitlePrefix(HorizontalAlignment titleAlignment, boolean subTitle) {
        // Left-aligned titles get leading spaces, three for a subtitle and two for a title. Other
        // alignments get none.
        if (titleAlignment == HorizontalAlignment.LEFT) {
            return subTitle ? "   " : "  ";
        } else {
            return ""; //$NON-NLS-1$
        }

    }

    public static HorizontalAlignment getTitleAlignment(String titleAlignmentString) {
        HorizontalAlignment titleAlignment;
        // Comparing on the literal lets null input through without an exception. Null or any
        // unknown string returns null, which callers must handle.
        if ("titleCenterAlign".equals(titleAlignmentString)) {
            titleAlignment = HorizontalAlignment.CENTER;
        } else if ("titleLeftAlign".equals(titleAlignmentString)) {
            titleAlignment = HorizontalAlignment.LEFT;
        } else if ("titleRightAlign".equals(titleAlignmentString)) {
            titleAlignment = HorizontalAlignment.RIGHT;
        } else {
            titleAlignment = null;
        }
        return titleAlignment;
    }

    // ********************************************************************************************

    /**
     * Build an {@link ItemLabelPosition} object with the given item label anchor and text anchor names.
     */
    public static ItemLabelPosition createItemLabelPosition(String itemLabelAnchor, String textAnchor) {
        // Both names must match wrapper constant names exactly. A null name makes valueOf throw
        // NullPointerException, which the catch blocks below do not handle.
        ItemLabelAnchor objItemLabelAnchor = createItemLabelAnchor(itemLabelAnchor);
        TextAnchor objTextAnchor = createTextAnchor(textAnchor);

        return new ItemLabelPosition(objItemLabelAnchor, objTextAnchor);
    }

    /**
     * Returns the category label positions for the given rotation name.
     *
     * @param rotatedAngle rotated angle
     *
     * @return a {@link CategoryLabelPositions}
     */
    public static CategoryLabelPositions createCategoryLabelPositions(String rotatedAngle) {
        try {
            CategoryLabelPositions pos = CategoryLabelPositionsWrapperBam.valueOf(rotatedAngle)
                .getCategoryLabelPositions();
            return pos;
        } catch (IllegalArgumentException e) {
            // The replacement exception does not carry the original exception as its cause.
            throw new IllegalArgumentException(
                "rotatedAngle must be one of following constant:\n" //$NON-NLS-1$
                    + "BAR_CHART_CATEGORY_LABEL_POS_UP_45 or \n" //$NON-NLS-1$
                    + "BAR_CHART_CATEGORY_LABEL_POS_DOWN_45 or\n" //$NON-NLS-1$
                    + "BAR_CHART_CATEGORY_LABEL_POS_UP_90 or\n" //$NON-NLS-1$
                    + "BAR_CHART_CATEGORY_LABEL_POS_DOWN_90\nfrom ch.veltavan.ulc.common.widgets.ChartConstantBam");//$NON-NLS-1$
        }
    }

    /**
     * Creates a TextAnchor object from its name
     *
     * @param anchor anchor name
     * @return a {@link TextAnchor}
     */
    private static TextAnchor createTextAnchor(String anchor) {
        try {
            TextAnchor textAnchor = TextAnchorWrapperBam.valueOf(anchor).getTextAnchor();
            return textAnchor;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("textAnchor must be one of" + //$NON-NLS-1$
                "constant \n BAR_CHART_TEXT_ANCHOR... from ch.veltavan.ulc.common.widgets.ChartConstantBam");//$NON-NLS-1$
        }
    }

    /**
     * Creates an {@link ItemLabelAnchor} object
     *
     * @param anchor anchor name
     * @return an {@link ItemLabelAnchor}
     */
    private static ItemLabelAnchor createItemLabelAnchor(String anchor) {
        try {
            ItemLabelAnchor itemLabelAnchor = ItemLabelAnchorWrapperBam.valueOf(anchor).getItemLabelAnchor();
            return itemLabelAnchor;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("itemLabelAnchor must be one of" + //$NON-NLS-1$
                "constant \nBAR_CHART_ITEM_LABEL_ANCHOR... from ch.veltavan.ulc.common.widgets.ChartConstantBam");//$NON-NLS-1$
        }
    }
}
