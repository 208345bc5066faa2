package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.ulc.server.ULCYButtonGroup;
import ch.veltavan.ivy.ulc.server.validation.IMandatoryable;

/**
 * An empty subclass of ULCYButtonGroup
 */
public class RButtonGroup extends ULCYButtonGroup implements IMandatoryable {

}
