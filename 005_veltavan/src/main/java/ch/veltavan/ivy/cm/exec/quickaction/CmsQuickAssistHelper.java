/*
 * Derives content object names and URIs from free text and dialog ids, and acts on a CMS for quick
 * assists. It finds an unused name by adding a number, renames an existing object, and creates a
 * string object filled for every configured language.
 */
package ch.veltavan.ivy.cm.exec.quickaction;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.impl.ContentObjectMover;
import ch.veltavan.ivy.cm.uri.CmUri;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class CmsQuickAssistHelper {

  public static final CmUri GLOBAL_URI = CmUri.of("/Labels");
  public static final CmUri DIALOGS_URI = CmUri.of("/Dialogs");

  /**
   * This caps the length of names built by getCoName; the cap includes all appended words.
   */
  private static final int MAX_CO_NAME_LENGTH = 15;

  /**
   * Splits on whitespace and appends cleaned words only while the total stays within 15 chars. A
   * skipped long word does not stop shorter later ones. "hi big wonderful world" gives Hi+Big (5),
   * adds Wonderful (14), then skips World (19): "HiBigWonderful". Null or blank text gives null.
   */
  public static String getCoName(String text) {
    String[] words = StringUtils.split(text);
    if (words == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder(MAX_CO_NAME_LENGTH);
    for (String word : words) {
      String cleanWord = removeSpecialCharactersAndCapitalize(word);
      if (builder.length() + cleanWord.length() <= MAX_CO_NAME_LENGTH) {
        builder.append(cleanWord);
      }
    }
    // If every word is too long, the first cleaned word is cut to the cap. For example,
    // "Internationalization" (20 chars) becomes "Internationaliz".
    if (builder.length() == 0 && words.length > 0) {
      String firstWord = removeSpecialCharactersAndCapitalize(words[0]);
      builder.append(StringUtils.substring(firstWord, 0, MAX_CO_NAME_LENGTH));
    }
    // The result is still empty when all words clean down to nothing, such as pure punctuation.
    if (builder.length() == 0) {
      return null;
    }
    return builder.toString();
  }

  private static String removeSpecialCharactersAndCapitalize(String word) {
    // Tags are stripped before other characters, so "<b>Hello</b>" yields "Hello" rather than
    // "bHellob".
    word = word.replaceAll("<[/]?[\\w\\s:]*>", ""); // remove tags
    // Only letters, digits, underscore and hyphen survive.
    word = word.replaceAll("[^\\w_\\-]", ""); // remove "special characters"
    return StringUtils.capitalize(word);
  }

  public static CmUri getGlobalLabelUri(String text) {
    String coName = getCoName(text);
    return GLOBAL_URI.append(coName);
  }

  public static CmUri getDialogLabelUri(String dialogId, String text) {
    String coName = getCoName(text);
    CmUri dialogPath = getDialogUri(dialogId);
    return dialogPath.append(coName);
  }

  public static CmUri getDialogUri(String dialogId) {
    // A dotted id "a.b.Form" becomes the path "/Dialogs/a/b/Form".
    String dialogPath = Stream.of(dialogId.split("\\.")).collect(Collectors.joining("/"));
    return DIALOGS_URI.append(dialogPath);
  }

  /**
   * This tries coName, then coName1, coName2 and so on until no object exists at that uri. It
   * returns only the name, not the uri.
   */
  public static String findNonExistingCoName(ContentManagementSystem cms, CmUri baseUri, String coName) {
    String newName = coName;
    CmUri uri = baseUri.append(coName);
    int counter = 0;
    while (ContentManagement.of(cms).findObject(uri.uri()).isPresent()) {
      counter++;
      newName = coName + counter;
      uri = baseUri.append(newName);
    }
    return newName;
  }

  public static boolean renameCmsCo(ContentManagementSystem cms, CmUri parentUri, String name, String newName) {
    // This returns false and changes nothing when no object sits at the parent-plus-name uri.
    ContentObject contentObject = cms.get(parentUri.append(name).uri()).orElse(null);
    if (contentObject != null) {
      new ContentObjectMover(contentObject).move(newName);
      return true;
    }
    return false;
  }

  public static ContentObject createCmsStringCo(ContentManagementSystem cms, CmUri parentUri, String name,
      String content) {
    ContentObject newCo = cms.root().child().string(parentUri.append(name).uri());
    // Locale.ROOT is skipped, and the same content is written for each real language. With no real
    // language, the text goes under the JVM default locale.
    var languages = cms.locales().stream().filter(l -> !Locale.ROOT.equals(l)).toList();
    if (!languages.isEmpty()) {
      for (Locale locale : languages) {
        newCo.value().get(locale).write().string(content);
      }
    } else {
      newCo.value().get(Locale.getDefault()).write().string(content);
    }
    return newCo;
  }

}
