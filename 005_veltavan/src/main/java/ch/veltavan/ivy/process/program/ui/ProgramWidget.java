/*
 * Marker type for a built widget, which a builder's create method returns.
 */
package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

@ExtensionAPI
@Experimental
public interface ProgramWidget {

}
