/*
 * Produces the icon and text for each cell of the CMS tree. Column 0 shows a system's project name
 * or a content object's name, with the matching icon. Every later column shows the object's value
 * in the Locale stored under the "lang" data key of that column. getText reuses the column 0 text,
 * so plain label consumers see the same name.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons.CmIconFactory;

import java.util.Locale;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class CmsTreeLabelProvider extends LabelProvider implements ITableLabelProvider {

  private static final String ELLIPSIS = "...";
  private final Tree tree;

  public CmsTreeLabelProvider(Tree tree) {
    this.tree = tree;
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    // Only column 0 gets an icon; every other cell has none.
    if (element instanceof IContentManagementSystem && columnIndex == 0) {
      return CmIconFactory.SINGLETON.getCmsIcon();
    }
    else if (element instanceof ContentObject && columnIndex == 0) {
      var contentObject = (ContentObject) element;
      return CmIconFactory.SINGLETON.getCoIcon(contentObject);
    }
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    if (element instanceof IContentManagementSystem) {
      var cms = (IContentManagementSystem) element;
      return lableForCMS(cms, columnIndex);
    }
    else if (element instanceof ContentObject) {
      var content = (ContentObject) element;
      return labelForCO(content, columnIndex);
    }
    return null;
  }

  private String lableForCMS(IContentManagementSystem cms, int columnIndex) {
    return (columnIndex == 0) ? getProjectName(cms) : null;
  }

  private String getProjectName(IContentManagementSystem cms) {
    return ContentManagementNavigationUtil.toEclipseProject(cms).getName();
  }

  /**
   * A value is shown only when the value returned for the column's locale carries that same
   * locale. Then a STRING object shows its text, and any other type shows "..." when CmsHelper
   * reports a value. Every remaining case leaves the cell empty with null.
   */
  private String labelForCO(ContentObject content, int columnIndex) {
    if (columnIndex == 0) {
      return content.name();
    }
    Locale locale = getLocaleOfColumn(columnIndex);
    if (locale != null) {
      ContentObjectValue value = content.value().get(locale);
      if (locale.equals(value.locale())) {
        if (content.meta().contentObjectType() == ContentObjectType.STRING) {
          return value.read().string();
        }
        else if (CmsHelper.isValueAvailable(value)) {
          return ELLIPSIS;
        }
      }
    }
    return null;
  }

  @Override
  public String getText(Object element) {
    return getColumnText(element, 0);
  }

  /**
   * A column that has no Locale under "lang" yields null, and labelForCO then reads no value for
   * it.
   */
  private Locale getLocaleOfColumn(int columnIndex) {
    TreeColumn column = this.tree.getColumn(columnIndex);
    if (column != null) {
      Object locale = column.getData("lang");
      if (locale != null && locale instanceof Locale) {
        return (Locale) locale;
      }
    }
    return null;
  }

}
