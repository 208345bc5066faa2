/*
 * An empty subclass of RWidget that adds no fields or behaviour.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.widgets.components.RWidget;

public class RContainer extends RWidget
{
}
