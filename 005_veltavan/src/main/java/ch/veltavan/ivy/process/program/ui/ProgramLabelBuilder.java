/*
 * Builder for a text label, typed on itself so chained calls stay label builders.
 */
package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

@ExtensionAPI
@Experimental
public interface ProgramLabelBuilder extends ProgramWidgetBuilder<ProgramLabelBuilder> {

  String text();

}
