package ch.veltavan.ivy.pagedesigner.extensions.palette;

import ch.veltavan.ivy.pagedesigner.extensions.utils.IconUtils;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.jst.pagedesigner.editors.palette.DesignerPaletteRoot;

/**
 * the default palette root
 * 
 * 
 */
public class MostUsePaletteRoot extends DesignerPaletteRoot {

    private final IFile fFile;

    public MostUsePaletteRoot(IFile file) {
        super(file);
        // fFile and field in DesignerPaletteRoot should be in sync.
        fFile = file;
    }

    public void init() {
        // Default items come first, so the default group sits at index 0 before library drawers
        // are appended.
        loadDefaultItems();
        loadItemsFromLibraries();
    }

    /**
     * remove all existing entries because they are not wth be used in the ivy
     * context
     */
    private void loadDefaultItems() {
        removeItems();
        // After removeItems() the first child must be a PaletteGroup with at least one entry,
        // otherwise the cast or get(0) throws.
        PaletteGroup defaultGroup = (PaletteGroup) getChildren().get(0);
        List<?> basicItems = defaultGroup.getChildren();
        Object firstBasicItem = basicItems.get(0);
        if (firstBasicItem instanceof SelectionToolEntry) {
            SelectionToolEntry select = (SelectionToolEntry) firstBasicItem;
            select.setLargeIcon(IconUtils.getPaletteIcon("Basic", "SELECT.gif", IconUtils.ImageSize.Large)); //$NON-NLS-1$ //$NON-NLS-2$
            select.setSmallIcon(IconUtils.getPaletteIcon("Basic", "SELECT.gif", IconUtils.ImageSize.Small)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Only a trailing marquee tool is removed; any other last entry stays.
        Object lastBasicItem = basicItems.get(basicItems.size() - 1);
        if (lastBasicItem instanceof MarqueeToolEntry) {
            defaultGroup.remove((PaletteEntry) lastBasicItem);
        }
    }

    @Override
    public void refresh() {
        loadItemsFromLibraries();
    }

    /**
     * This method loads the category drawers from the tag libraries
     * 
     */
    private void loadItemsFromLibraries() {
        PaletteItemsLoader primefacesloader = new PaletteItemsLoader(getPaletteManager(), getFile());
        List<PaletteDrawer> categoriesFromLibrary = primefacesloader.getAllCategories();
        synchronizeToView(categoriesFromLibrary);
    }

    /**
     * this method compares the existing drawers with the given categories.
     * Drawers which are no longer in the categories are removed, new ones are
     * appended.
     * 
     * @param categories the drawers the palette should show
     */
    private void synchronizeToView(List<PaletteDrawer> categories) {
        cleanupCurrentChildrenFromView(categories);
        appendNewChildren(categories);
    }

    private void appendNewChildren(List<PaletteDrawer> categories) {
        for (PaletteDrawer drawer : categories) {
            // Drawers already shown are skipped, so a refresh never adds the same drawer twice.
            if (getChildren().contains(drawer)) {
                continue;
            }
            add(drawer);
        }
    }

    private void cleanupCurrentChildrenFromView(List<PaletteDrawer> categories) {
        // Starts at 1 so the first child, the default group that loadDefaultItems reads via
        // get(0), is never removed. The index only advances when an entry is kept, because a
        // removal shifts the next entry into slot i.
        for (int i = 1; i < getChildren().size();) {
            Object paletteEntry = getChildren().get(i);
            if (categories.contains(paletteEntry)) {
                i++;
                continue;
            }
            remove((PaletteEntry) paletteEntry);
        }
    }

    public IFile getFile() {
        return fFile;
    }
}
