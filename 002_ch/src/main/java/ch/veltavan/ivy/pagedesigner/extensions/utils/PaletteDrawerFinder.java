package ch.veltavan.ivy.pagedesigner.extensions.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.eclipse.jst.pagedesigner.editors.palette.IPaletteItemManager;
import org.eclipse.jst.pagedesigner.editors.palette.impl.TaglibPaletteDrawer;

/**
 * Search for the taglib palette drawers, who's id matches in different styles
 */
public final class PaletteDrawerFinder {

  private static final Logger LOGGER = Logger.getLogger(PaletteDrawerFinder.class);

  private final IPaletteItemManager manager;

  private PaletteDrawerFinder(IPaletteItemManager manager) {
    this.manager = manager;
  }

  /**
   * @see ch.veltavan.ivy.pagedesigner.extensions.utils.PaletteDrawerFinder
   * @return a new instance of {@linkplain ch.veltavan.ivy.pagedesigner.extensions.utils.PaletteDrawerFinder} class.
   */
  public static PaletteDrawerFinder getNewInstance(IPaletteItemManager manager) {
    // Each call makes a fresh finder whose only state is the given manager.
    return new PaletteDrawerFinder(manager);
  }

  /**
   * <p>
   * Finds the taglib palette drawer by the giving namespaces.
   * </p>
   *
   * @param namespaces
   *          Need a list of namespaces with a priority descending order to find a matched drawer
   * @return the optional drawer, firstly found by the given namespaces.
   *
   * @see TaglibPaletteDrawer#getId()
   */
  public Optional<TaglibPaletteDrawer> findByNamespaces(String... namespaces) {
    // Namespaces are tried in order and the first one with a drawer wins, so the preferred URI
    // goes first. No arguments leads straight to the warning.
    for (String namespace : namespaces) {
      TaglibPaletteDrawer palletteDrawer = manager.getTaglibPalletteDrawer(namespace);
      if (palletteDrawer != null) {
        return Optional.of(palletteDrawer);
      }
    }
    // The namespaces are joined without a separator in this message.
    LOGGER.warn("Failed to resolve taglib drawers for namespaces: " + Arrays.stream(namespaces).collect(Collectors.joining()));
    return Optional.empty();
  }

  /**
   * <p>
   * Finds the non-empty taglib palette drawers whose id is accepted by the given checker.
   * </p>
   *
   * @param namespaceChecker
   *          Accept if true for Name Space set
   * @return the list of drawers.
   * @see TaglibPaletteDrawer#getId()
   */
  public List<TaglibPaletteDrawer> findByNamespaceChecker(Predicate<String> namespaceChecker) {
    List<TaglibPaletteDrawer> categoryDrawers = new ArrayList<>();
    // Every category must be a TaglibPaletteDrawer; any other type throws ClassCastException.
    // Drawers with no children are skipped even when their id is accepted.
    for (Object obj : manager.getAllCategories()) {
      TaglibPaletteDrawer c = (TaglibPaletteDrawer) obj;
      if (namespaceChecker.test(c.getId()) && !c.getChildren().isEmpty()) {
        categoryDrawers.add(c);
      }
    }
    return categoryDrawers;

  }

}
