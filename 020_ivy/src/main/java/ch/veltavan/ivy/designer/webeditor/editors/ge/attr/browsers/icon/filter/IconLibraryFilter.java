/*
 * Shows one checkbox for an icon library and lets an icon through only while the box is checked
 * and the library matches the icon's tag. It registers as an Or filter. The checked state is
 * loaded from the web editor preference store under the library's name and written back there on
 * each toggle. Each toggle then asks the canvas to refilter while keeping the current selection.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowserCanvas;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconLibrary;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.WebEditorSettings;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class IconLibraryFilter extends AbstractFilter
{
  private Button checkbox;
  /**
   * Stays true until createControl reads the stored preference, so matching done before the
   * control exists lets this library's icons through.
   */
  private boolean checked = true;
  private final IconLibrary iconLibrary;
  
  public IconLibraryFilter(IconBrowserCanvas iconBrowserCanvas, IconLibrary iconLibrary)
  {
    super(iconBrowserCanvas, FilterMode.Or);
    this.iconLibrary = iconLibrary;
  }

  public boolean match(Element icon)
  {
    String iconId = icon!=null ? icon.getAttribute("tag") : null;
    if (iconId==null)
    {
      return false;
    }
    if (isChecked() && iconLibrary.matchesId(iconId))
    {
      return true;
    }
    return false;
  }

  @Override
  protected void createControl(Composite parent)
  {
    checkbox = new Button(parent, SWT.CHECK);
    IPreferenceStore storage = WebEditorSettings.getInstance().getPreferenceStore();
    checked = storage.getBoolean(iconLibrary.name());
    checkbox.setSelection(checked);
    checkbox.setText(iconLibrary.label());
    
    // Without a canvas the checkbox shows the stored state but reacts to nothing.
    if (getIconCanvas()!=null)
    {
      var valueChangedListener = new SelectionListener()
      {
        @Override
        public void widgetSelected(SelectionEvent se)
        {
          checked = checkbox.getSelection();
          storage.setValue(iconLibrary.name(), checked);
          getIconCanvas().triggerFilterKeepSelection();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent se)
        {            
        }
      };
      checkbox.addSelectionListener(valueChangedListener);

      // Disposing the checkbox detaches the selection listener and unregisters this filter from
      // the canvas.
      checkbox.addDisposeListener(event -> {
        checkbox.removeSelectionListener(valueChangedListener);
        dispose();
      });
    }
  }
  
  private boolean isChecked()
  {
    return checked;
  }
 
}
