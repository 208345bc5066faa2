/*
 * Picks the content object a CMS selection starts on by asking a list of rules in turn.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.IDefaultCMSPath;

import java.util.List;
import java.util.Objects;

public final class DefaultSelectionQuery {

  private DefaultSelectionQuery() {}

  public static String getInitialURI(ContentManagementSystem cms, List<IDefaultCMSPath> rules) {
    // Rules are asked in list order and the stream stops at the first non-null object; when every
    // rule returns null the result is "".
    return rules.stream()
            .map(rule -> rule.getDefaultContentObject(cms))
            .filter(Objects::nonNull)
            .map(ContentObject::uri)
            .findFirst()
            .orElse("");
  }
}
