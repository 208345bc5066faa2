package ch.veltavan.ivy.awtGuiComponents.cm;

import ch.veltavan.ivy.cm.ContentManagementSystem;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * openContentCreator defaults to doing nothing, so an implementation only has to provide
 * openContentBrowser.
 */
public interface IContentBrowserFactory
{

  /**
   * Opens the browser on cms with shell as parent and title as its caption.
   */
  void openContentBrowser(Shell shell, ContentManagementSystem cms, String title);

  /**
   * Opens a ui which allows the user to create a new content object by selection of the language<br>
   * and name of the content object (the key).
   * 
   * @param shell
   * @param cms
   * @param createUris mapping of language to new uri of content object.<br>
   *        All uris must point to the same content object and have different languages.
   */
  default void openContentCreator(Shell shell, ContentManagementSystem cms, Map<String, String> createUris)
  {
  }

}
