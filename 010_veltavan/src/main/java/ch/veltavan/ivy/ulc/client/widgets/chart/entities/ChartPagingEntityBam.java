package ch.veltavan.ivy.ulc.client.widgets.chart.entities;

import java.awt.Shape;

import org.jfree.chart.entity.ChartEntity;

/**
 * 
 * This is an entity class which define data from the paging button of chart.
 *
 */
public class ChartPagingEntityBam extends ChartEntity {
    /**
     * ChartEntity is serializable, and a fixed id keeps the serialized form stable across builds
     * of this class.
     */
    private static final long serialVersionUID = 1L;

    private boolean fMoveForwarded;

    /**
     * Constructor of {@link ChartPagingEntityBam}
     *
     * @param area
     * @param isForwarded the value which denote button is forwarded or not
     */
    public ChartPagingEntityBam(Shape area, boolean isForwarded) {
        super(area);
        // True marks the forward paging button and false the backward one.
        fMoveForwarded = isForwarded;
    }

    public boolean isForwardButton() {
        return fMoveForwarded;
    }
}
