/*
 * Hides palette categories by writing a "true" flag into the page designer plugin's preference
 * store for each unwanted tag library URI, under a key made of the hide prefix plus that URI. The
 * project entry point reads the project's tag libraries from its HTML tag registry and hands them
 * to the collection overload. That overload combines the fixed HTML category name, the two fixed
 * URI lists and any composite URIs found among the libraries, then writes one key per entry.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.Namespace;
import org.eclipse.jst.jsf.designtime.internal.view.model.ITagRegistry;
import org.eclipse.jst.jsf.facelet.core.internal.util.ViewUtil;
import org.eclipse.jst.pagedesigner.PDPlugin;

/**
 * This class "disables" categories which doesn't fullfill business
 * requirements.
 *
 */
@SuppressWarnings("restriction")
final class PaletteCategoryCleaner {

  /*
   * preferences are stored with this prefix
   */
  private static final String PREFS_TAGLIBHIDE_PREFIX = "hidden_taglib:"; //$NON-NLS-1$

  /**
   * Matching uses a plain prefix test, so any namespace URI that begins with this text is hidden,
   * whatever follows it.
   */
  private static final String PRIMFACES_COMPOSITE_PREFIX = "http://java.sun.com/jsf/composite/primefaces"; //$NON-NLS-1$

  private static final String DEFAULT_HTML_CATEGORY = "HTML"; //$NON-NLS-1$

  private static final List<String> EMPTY_JSF22_TAGLIBS_URIS = Arrays.asList("http://xmlns.jcp.org/jsf", //$NON-NLS-1$
          "http://xmlns.jcp.org/jsf/passthrough", //$NON-NLS-1$
          "http://xmlns.jcp.org/jsp/jstl/functions" //$NON-NLS-1$
  );

  private static final List<String> PRE_JSF22_TAGLIB_URIS = Arrays.asList(
          "http://java.sun.com/jsf/core", //$NON-NLS-1$
          "http://java.sun.com/jsf/html", //$NON-NLS-1$
          "http://java.sun.com/jsf/facelets", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite", //$NON-NLS-1$
          "http://java.sun.com/jsp/jstl/core", //$NON-NLS-1$
          "http://java.sun.com/jsp/jstl/functions", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/javax.faces", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/lightbox", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/mobile", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/myfaces", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/treetable", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/META-INF", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/colorpicker", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/contentflow", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/datascroller", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/dock", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/editor", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/tree", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/jquery", //$NON-NLS-1$
          "http://java.sun.com/jsf/composite/outputpanel" //$NON-NLS-1$
  );

  private PaletteCategoryCleaner() {
    // empty
  }

  /**
   * this method hides some drawers by setting preference store entries with
   * the prefix {@link #PREFS_TAGLIBHIDE_PREFIX}.
   *
   * @param project
   *          the project whose tag libraries are inspected
   */
  public static void cleanup(IProject project) {
    ITagRegistry htmlTagRegistry = ViewUtil.getHtmlTagRegistry(project);
    Collection<? extends Namespace> tagLibraries = htmlTagRegistry.getAllTagLibraries();
    cleanup(tagLibraries);
  }

  static void cleanup(Collection<? extends Namespace> taglibraries) {

    // The 80 is only an initial capacity, and the list grows past it if the libraries yield more
    // composite URIs.
    List<String> urisToHide = new ArrayList<String>(80);
    // The category name goes in unchanged, so its key is the prefix followed by the name rather
    // than by a URI.
    urisToHide.add(DEFAULT_HTML_CATEGORY);
    urisToHide.addAll(EMPTY_JSF22_TAGLIBS_URIS);
    urisToHide.addAll(PRE_JSF22_TAGLIB_URIS);
    // Only this part depends on the input, so an empty collection hides just the fixed name and
    // the two fixed lists.
    urisToHide.addAll(findPrimefacesCompositeUris(taglibraries));

    hideCategoriesByUri(urisToHide);
  }

  private static List<String> findPrimefacesCompositeUris(Collection<? extends Namespace> namespaces) {
    List<String> pmUris = new ArrayList<String>();

    for (Namespace namespace : namespaces) {
      String uri = namespace.getNSUri();
      // startsWith is null-safe, so a namespace without a URI is skipped instead of failing, and a
      // URI equal to the prefix itself also matches.
      if (StringUtils.startsWith(uri, PRIMFACES_COMPOSITE_PREFIX)) {
        pmUris.add(uri);
      }
    }
    return pmUris;
  }

  private static void hideCategoriesByUri(List<String> drawersToHide) {
    IPreferenceStore preferences = PDPlugin.getDefault().getPreferenceStore();
    // Entries are written in list order, and a name that appears twice just writes the same key
    // with the same value again.
    for (String drawer : drawersToHide) {
      preferences.putValue(PREFS_TAGLIBHIDE_PREFIX + drawer,
              Boolean.TRUE.toString());
    }
  }

}
