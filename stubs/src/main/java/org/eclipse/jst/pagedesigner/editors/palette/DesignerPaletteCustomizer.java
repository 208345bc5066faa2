// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

import org.eclipse.gef.ui.palette.PaletteCustomizer;

/** The customizer of the page designer's palette. */
public class DesignerPaletteCustomizer extends PaletteCustomizer
{
}
