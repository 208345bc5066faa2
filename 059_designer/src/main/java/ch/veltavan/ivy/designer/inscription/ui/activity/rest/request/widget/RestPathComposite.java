/*
 * Builds the REST path editor, which switches between two modes: an editable styled text with an
 * attribute-browser button, or a clickable button that shows the same text. An API-browser button
 * sits beside both modes. staticPath chooses which mode is laid out, and RestPathBinder drives it
 * from the path model, so a disabled model shows the static button. A click on that button fires
 * the API-browser item's selection listeners, which ApiBrowserBinder connects to
 * ConnectorMethodBrowser.selectResource. setMethod tints the static button by HTTP method.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.ApiSpecBrowserModel;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall.HttpMethod;
import ch.veltavan.ivy.ui.model.UiStyledTextModel;
import ch.veltavan.ivy.ui.model.swt.SwtStyledTextModelBinder;
import ch.veltavan.swt.events.MouseAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.swt.listeners.FreeGridSpaceVisibilityListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class RestPathComposite extends Composite 
{
  public final StyledText text;
  public final ToolItem btnAttributeBrowser;
  public final ToolItem openApiBrowser;
  public final Button label;
  private final ToolBar attrToolBar;

  public RestPathComposite(Composite parent, int style)
  {
    super(parent, style);

    // The outer grid has two columns, the path area and the API toolbar. Zero spacing and margins
    // keep the composite flush with its neighbours.
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.horizontalSpacing = 0; 
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    setLayout(gridLayout);
    
    var pathWrap = new Composite(this, SWT.NONE);
    pathWrap.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    // The inner grid holds the text and the attribute toolbar side by side in one row, with the
    // label on a second row.
    GridLayout pathLayout = new GridLayout(2, false);
    pathLayout.horizontalSpacing = 0; 
    pathLayout.verticalSpacing = 0;
    pathLayout.marginWidth = 0;
    pathLayout.marginHeight = 0;
    pathWrap.setLayout(pathLayout);

    text = new StyledText(pathWrap, SWT.BORDER);
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    text.setToolTipText("A resource path that will be added to the base URI defined in the RestClient");
    text.setTopMargin(2);
    // Draws a gray example path while the text is empty, at the text's own left and top margins so
    // it sits where typed text would start.
    text.addPaintListener(e -> 
    {
      if (text.getText().isEmpty())
      {
        e.gc.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        e.gc.drawString("/my/path/id/{in.theId}", text.getLeftMargin(), text.getTopMargin());
      }
    });

    attrToolBar = new ToolBar(pathWrap, SWT.FLAT);
    attrToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
    btnAttributeBrowser = new ToolItem(attrToolBar, SWT.NONE);
    btnAttributeBrowser.setImage((Image) IconFactory.get(parent.getDisplay()).getAttribute16());
    btnAttributeBrowser.setToolTipText("Attribute Browser");

    var apiToolBar = new ToolBar(this, SWT.FLAT);
    apiToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
    new FreeGridSpaceVisibilityListener().installOn(apiToolBar);
    openApiBrowser = new ToolItem(apiToolBar, SWT.NONE);
    openApiBrowser.setImage((Image) IconFactory.get(parent.getDisplay()).getGlobeSearch(Size.SIZE_16));
    openApiBrowser.setToolTipText("API Browser");

    label = new Button(pathWrap, SWT.NONE);
    label.setAlignment(SWT.LEFT);
    // The label spans both inner columns, so it takes the full row once the text and the attribute
    // toolbar are excluded.
    label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    label.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
    label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
 
    // Mirrors every edit into the button caption and resets its foreground, so the static mode
    // always shows the current path.
    text.addExtendedModifyListener(ext -> 
    {
      label.setText(text.getText());
      label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
    });
    new FreeGridSpaceVisibilityListener().installOn(label);
    label.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseDown(MouseEvent e)
      {
        browseApi();
      }
    });
    
    // Starts in static mode; RestPathBinder later sets the mode from the model.
    staticPath(true);
  }
  
  /**
   * With on=true the text and the attribute toolbar are excluded and the label is included; false
   * does the reverse. layout(true, true) recomputes the grid so the change takes effect at once.
   */
  private void staticPath(boolean on)
  {
    GridUtil.exclude(text, on);
    GridUtil.exclude(attrToolBar, on);
    GridUtil.exclude(label, !on);
    layout(true, true);
  }

  public static class RestPathBinder
  {
    public static void bind(UiStyledTextModel path, RestPathComposite ui)
    {
      // visibleChanged is a no-op, so the binder never changes the text's visibility and only
      // staticPath decides which mode shows.
      new SwtStyledTextModelBinder.SwtStyledTextBinder(path)
      {
        @Override
        protected void visibleChanged()
        {
          // we control visible ourselfs
        }
      }.to(ui.text).onEnableChange(() -> ui.staticPath(!path.isEnabled()));
      // Applied once at bind time so the initial mode matches the model's current enabled state.
      ui.staticPath(!path.isEnabled());
    }
  }

  public static class ApiBrowserBinder
  {
    public static void bind(ApiSpecBrowserModel browser, ToolItem ui)
    {
      ui.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> 
      {
        var spec = browser.getRestServiceSpec();
        // Without a service spec the click does nothing.
        if (spec.isPresent())
        {
          // The current browser selection, or null, is passed along. A returned resource is forced
          // into the browser model.
          ConnectorMethodBrowser.selectResource(ui.getParent().getShell(), spec.get(), browser.getSelection().orElse(null))
          .ifPresent(res -> 
          {
            browser.setSelectionForced(res);
          });
        }
      }));
    }
  }
  
  public void setMethod(ISelection selection)
  {
    // The first selected element is cast to HttpMethod, and its name picks the style whose light
    // background colors the label.
    HttpMethod method = (HttpMethod) EclipseSelectionUtil.getFirstElement(selection);
    var styler = HttpMethodStyles.resolve(method.name());
    this.label.setBackground(styler.bgLight);
  }  

  public void browseApi()
  {
    // Sends a synthetic Selection event, so label clicks run the same listeners as the API-browser
    // tool item.
    openApiBrowser.notifyListeners(SWT.Selection, new Event());
  }
}
