/*
 * One way to find a starting content object in a CMS; null means this rule has none.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;

public interface IDefaultCMSPath {

  ContentObject getDefaultContentObject(ContentManagementSystem cms);

}
