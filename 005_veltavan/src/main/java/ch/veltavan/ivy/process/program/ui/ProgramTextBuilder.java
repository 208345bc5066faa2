/*
 * Text field builder that adds nothing to the configurable widget builder it extends.
 */
package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

@ExtensionAPI
@Experimental
public interface ProgramTextBuilder extends ProgramWidgetConfigurable<ProgramTextBuilder> {

}
