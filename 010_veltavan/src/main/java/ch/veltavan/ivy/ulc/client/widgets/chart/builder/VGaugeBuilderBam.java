/*
 * Builds a steelseries RadialBargraph gauge whose colored sections come from a configuration map.
 * buildConfigurations turns "levels" and "colors" into Section objects in the sections list, and
 * createChart reads that list to set the scale, add the sections and pick tick spacing. This
 * override skips the superclass version, so title, legend and the 3D flag are not read from the
 * map.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.builder;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.VChartUtilBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VGaugePanelBam;
import ch.veltavan.ivy.ulc.client.widgets.utils.ColorUtilsBam;

import eu.hansolo.steelseries.gauges.RadialBargraph;
import eu.hansolo.steelseries.tools.LcdColor;
import eu.hansolo.steelseries.tools.Section;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible to create Gauge Chart
 *
 */
public class VGaugeBuilderBam extends VAbstractChartBuilderBam<RadialBargraph, VGaugePanelBam> {
    public static final Color DEFAULT_RANGE_COLOR = Color.GRAY;

    private double[] fLevels;

    private Color[] fColors;

    private List<Section> sections = new ArrayList<Section>();

    /**
     * {@inheritDoc}
     */
    @Override
    public VGaugePanelBam buildChartPanel() {
        VGaugePanelBam chartPanel = new VGaugePanelBam(fChart);
        return chartPanel;
    }

    @Override
    protected void createChart() {
        fChart = new RadialBargraph();
        if (!sections.isEmpty()) {
            // The scale runs from the first section's start to the last section's stop, which
            // assumes the levels ascend.
            fChart.setMinValue(sections.get(0).getStart());
            fChart.setMaxValue(sections.get(sections.size() - 1).getStop());
            for (Section section : sections) {
                fChart.addSection(section);
            }
        }
        fChart.setSectionsVisible(true);
        fChart.setLcdColor(LcdColor.CUSTOM);
        fChart.setValueCoupled(false);
        fChart.setNiceScale(false);

        if (!sections.isEmpty()) {
            double delta = sections.get(sections.size() - 1).getStop() - sections.get(0).getStart();
            // Example: levels 0, 50, 120 give delta 120 and digit 2; the helper rounds 120/100 to
            // 1 and returns 10, so major ticks fall every 10 and minor ticks every 1.
            int digit = (int) Math.floor(Math.log10(delta));
            double tickSpacing = VChartUtilBam.chooseGaugeTickSpacing(delta, digit);
            fChart.setMinorTickSpacing(tickSpacing / 10);
            fChart.setMajorTickSpacing(tickSpacing);
        }
    }

    @Override
    protected void create3DChart() {
        throw new UnsupportedOperationException("Gauge does not support 3D");
    }

    @Override
    public void buildConfigurations(Map<String, Object> configs) {
        fLevels = (double[]) configs.get("levels");
        fColors = (Color[]) configs.get("colors");
        for (int i = 0; i < fColors.length; i++) {
            Color sectionColor = fColors[i] == null ? DEFAULT_RANGE_COLOR : fColors[i];
            // Color i covers levels[i] to levels[i+1], so levels needs one more entry than colors;
            // sections are appended, so each further call adds them again.
            sections.add(new Section(fLevels[i], fLevels[i + 1], sectionColor,
                    ColorUtilsBam.setAlpha(sectionColor.brighter().brighter(), 0.5f), null, null));
        }
    }
}
