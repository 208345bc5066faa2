/*
 * Builds the palette root for a page file as a fully loaded MostUsePaletteRoot.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.jst.pagedesigner.editors.palette.DesignerPaletteRootFactory;

/**
 * the Primefaces Pallet with special grouping
 * 
 */
@SuppressWarnings("restriction")
public class PaletteRootFactory extends DesignerPaletteRootFactory {

    public static PaletteRoot createPaletteRoot(IFile file) {
        MostUsePaletteRoot defaultRoot = new MostUsePaletteRoot(file);
        // init replaces the default items and adds the library drawers before the root is handed
        // out.
        defaultRoot.init();

        return defaultRoot;
    }
}
