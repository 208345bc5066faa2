/*
 * Builds the designer's category drawers from the tag library drawers known to the item manager.
 * getPaletteFromLibary gathers source drawers for a fixed set of namespaces plus any composite
 * component libraries, sorting the component drawer's entries on the way. getAllCategories then
 * creates each category filter by reflection, in the order getFilters lists them, and lets each
 * filter turn an iterator over those shared source drawers into one drawer. The item manager and
 * file given to the constructor are passed on to every filter.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette;

import ch.veltavan.ivy.pagedesigner.extensions.palette.filter.AbstractPaletteFilter;
import ch.veltavan.ivy.pagedesigner.extensions.palette.filter.CategoryButtonFilter;
import ch.veltavan.ivy.pagedesigner.extensions.palette.filter.CategoryCompositeComponentFilter;
import ch.veltavan.ivy.pagedesigner.extensions.palette.filter.CategoryDataFilter;
import ch.veltavan.ivy.pagedesigner.extensions.palette.filter.CategoryInputFilter;
import ch.veltavan.ivy.pagedesigner.extensions.palette.filter.CategoryIvyComponentFilter;
import ch.veltavan.ivy.pagedesigner.extensions.palette.filter.CategoryMiscFilter;
import ch.veltavan.ivy.pagedesigner.extensions.palette.filter.CategoryPanelFilter;
import ch.veltavan.ivy.pagedesigner.extensions.utils.PaletteDrawerFinder;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;
import ch.veltavan.log.Logger;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jst.pagedesigner.editors.palette.IPaletteItemManager;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;
import org.eclipse.jst.pagedesigner.editors.palette.impl.TaglibPaletteDrawer;

@SuppressWarnings("restriction")
public class PaletteItemsLoader {

  /**
   * Orders entries by the text after the last dot in their id and falls back to the full id on a
   * tie. For ids a.panel and b.button, button sorts first, while x.button sorts before y.button.
   */
  private static final class PaletteEntryComparator implements Comparator<PaletteEntry>, Serializable {

    private static final long serialVersionUID = 7691848882994043060L;

    @Override
    public int compare(PaletteEntry pe1, PaletteEntry pe2) {
      final String shortName1 = getEntryName(pe1);
      final String shortName2 = getEntryName(pe2);

      int result = shortName1.compareTo(shortName2);
      if (result != 0) {
        return result;
      }

      return pe1.getId().compareTo(pe2.getId());
    }

    private static String getEntryName(PaletteEntry pe1) {
      if (StringUtils.contains(pe1.getId(), DOT)) {
        return StringUtils.substringAfterLast(pe1.getId(), DOT);
      }
      return pe1.getId();
    }
  }

  private static final Logger LOGGER = Logger.getLogger(PaletteItemsLoader.class);
  private static final String DOT = "."; //$NON-NLS-1$
  private final IPaletteItemManager fPaletteItemManager;
  private final IFile fFile;

  public PaletteItemsLoader(IPaletteItemManager manager, IFile file) {
    fPaletteItemManager = manager;
    fFile = file;
  }

  /**
   * This method creates the IVY palette drawers, one per category filter.
   * 
   * it uses {@link AbstractPaletteFilter} witch actuelly fill the entries per
   * category
   * 
   * @return the category drawers
   */
  public List<PaletteDrawer> getAllCategories() {
    // The source drawers are computed once and shared, and each filter gets its own fresh
    // iterator, so one filter using up its iterator does not affect the next.
    List<TaglibPaletteDrawer> tagLibrary = getPaletteFromLibary();
    List<PaletteDrawer> categoryDrawers = new ArrayList<PaletteDrawer>();

    for (Class<? extends AbstractPaletteFilter> filterClass : getFilters()) {
      // A filter that cannot be built yields null and is skipped, so the result can hold fewer
      // drawers than there are filters, still in the same relative order.
      AbstractPaletteFilter filter = getInstanceOf(filterClass);
      if (filter != null) {
        categoryDrawers.add(filter.doFilter(tagLibrary.iterator()));
      }
    }

    return categoryDrawers;
  }

  /**
   * 
   * @param filterClass
   * @return null on exception
   */
  private AbstractPaletteFilter getInstanceOf(Class<? extends AbstractPaletteFilter> filterClass) {
    try {
      // getDeclaredConstructor needs exactly these parameter types, so a filter whose constructor
      // takes the interface type or other arguments is not found, and the exception is caught
      // below.
      Constructor<?> declaredConstructor =
              filterClass.getDeclaredConstructor(PaletteItemManager.class, IFile.class);
      // The manager is held as the interface, so if it is not a PaletteItemManager, newInstance
      // throws and the filter is logged and dropped.
      return (AbstractPaletteFilter) declaredConstructor.newInstance(getItemManager(), fFile);
    }
    catch (Exception ex) {
      LOGGER.error("Cannot create an instance of " + filterClass.getName(), ex); //$NON-NLS-1$
      return null;
    }
  }

  private IPaletteItemManager getItemManager() {
    return fPaletteItemManager;
  }


  public List<TaglibPaletteDrawer> getPaletteFromLibary() {
    List<TaglibPaletteDrawer> drawers = new ArrayList<TaglibPaletteDrawer>();
    PaletteDrawerFinder finder = PaletteDrawerFinder.getNewInstance(fPaletteItemManager);

    // A lookup that finds nothing is skipped, so the order of the first three slots is fixed but
    // any of them may be missing.
    finder.findByNamespaces("http://primefaces.org/ui").ifPresent(drawers::add); //$NON-NLS-1$
    finder.findByNamespaces("http://xmlns.jcp.org/jsf/html", "http://java.sun.com/jsf/html") //$NON-NLS-1$ //$NON-NLS-2$
            .ifPresent(drawers::add);
    finder.findByNamespaces("http://veltavan.ch/jsf/component").ifPresent(ivyCompDrawer -> { //$NON-NLS-1$
      // Sorts the list returned by getChildren with the comparator above before the drawer is
      // added.
      Collections.sort(ivyCompDrawer.getChildren(), new PaletteEntryComparator());
      drawers.add(ivyCompDrawer);
    });

    // Composite component drawers come last, after the fixed namespaces.
    drawers.addAll(finder.findByNamespaceChecker(XMLNamespaceURI::isNamespaceOfJSFCompositeComponent));

    return drawers;
  }

  private List<Class<? extends AbstractPaletteFilter>> getFilters() {
    return Arrays.asList(
            CategoryButtonFilter.class,
            CategoryCompositeComponentFilter.class,
            CategoryDataFilter.class,
            CategoryInputFilter.class,
            CategoryIvyComponentFilter.class,
            CategoryPanelFilter.class,
            CategoryMiscFilter.class);
  }
}
