// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.ui.palette;

public class PaletteViewer
{
}
