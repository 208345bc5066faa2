/*
 * Adds workbench decorations to a table label provider. Both column callbacks first ask the
 * wrapped provider. For column 0 only, they then let the decorator manager decorate the result.
 * The undecorated image or text is kept when there is no manager or the manager returns null.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IDecoratorManager;

public class TableDecoratingLabelProvider extends DecoratingLabelProvider implements
        ITableLabelProvider {

  private final ITableLabelProvider provider;
  private final IDecoratorManager decoratorManager;
  public TableDecoratingLabelProvider(ILabelProvider provider, IDecoratorManager decoratorManager) {
    super(provider, decoratorManager);
    // The provider passed in must also implement ITableLabelProvider; otherwise this cast throws
    // ClassCastException.
    this.provider = (ITableLabelProvider) provider;
    this.decoratorManager = decoratorManager;
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    Image image = this.provider.getColumnImage(element, columnIndex);
    if (decoratorManager != null
            && columnIndex == 0) {
      // The element's decoration is prepared before its image is decorated.
      decoratorManager.prepareDecoration(element, null);
      Image decorated = decoratorManager.decorateImage(image, element);
      if (decorated != null) {
        return decorated;
      }
    }
    return image;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    String text = this.provider.getColumnText(element, columnIndex);
    if (decoratorManager != null
            && columnIndex == 0) {
      String decorated = decoratorManager.decorateText(text, element);
      if (decorated != null) {
        return decorated;
      }
    }
    return text;
  }
}
