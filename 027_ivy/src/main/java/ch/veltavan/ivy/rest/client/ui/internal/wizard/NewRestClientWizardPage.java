/*
 * Collects the name for a new REST client, validates it, and shows an embedded browser with Axon
 * Ivy Market connector search results that follow the typed name. Each name change schedules a
 * search 500 ms later on a single-thread scheduler and cancels an earlier one that has not
 * started, so fast typing causes one reload, which is run on the SWT thread. Navigation inside the
 * browser is watched. A click leading to a non-search page on the market host cancels the wizard
 * and opens that page in the market view instead. The scheduler is shut down when the page is
 * disposed.
 */
package ch.veltavan.ivy.rest.client.ui.internal.wizard;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.market.view.MarketView;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.swt.SwtBinder;
import ch.veltavan.validation.SimpleValidator;
import ch.veltavan.validation.ValidationResult;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;

public class NewRestClientWizardPage extends WizardPage
{
  private static final Logger LOGGER = Logger.getLogger(NewRestClientWizardPage.class);
  /**
   * Appended to the market URL to build search pages, and also used by isProductUrl to tell search
   * result pages apart from product pages.
   */
  private static final String SEARCH_QUERY = "type=connector&resultsOnly&search=";

  private final SimpleValidator validator;
  private Text clientName;
  private Browser browser;

  private String name = "";
  /**
   * The binder writes each edit into name through this model, so name holds the current input when
   * a delayed search reads it.
   */
  private final UiTextModel uiText = new UiTextModel(()-> name , newName -> name = newName);

  private final ScheduledExecutorService executorService;
  /**
   * The search waiting to run, kept so the next keystroke can cancel it.
   */
  private ScheduledFuture<?> pendingCheck; 
  
  private final MarketProductSelected productListener;

  public NewRestClientWizardPage(SimpleValidator validator)
  {
    super("wizardPage");
    setTitle("New REST Client");
    setDescription("Enter a name for the new REST Client:");
    this.validator = validator;
    this.executorService = Executors.newSingleThreadScheduledExecutor();
    productListener = new MarketProductSelected();
  }

  @Override
  public void createControl(Composite parent)
  {
    // The page stays incomplete until validateEntry accepts a name.
    setPageComplete(false);
    Composite container = new Composite(parent, SWT.NULL);
    container.setLayout(new GridLayout(2, false));

    createInputControl(container);
    createMarketPanel(container);
    
    setControl(container);
  }

  @Override
  public void dispose()
  {
    executorService.shutdownNow();
    super.dispose();
  }

  protected void createInputControl(Composite parent)
  {
    Label label = new Label(parent, SWT.NULL);
    label.setText("REST Client name");

    GridData gd = new GridData(GridData.FILL_HORIZONTAL);

    clientName = new Text(parent, SWT.SINGLE | SWT.BORDER);
    clientName.setLayoutData(gd);
    
    new SwtBinder()
      .bind(uiText)
      .to(clientName)
      .onValueChange(this::clientNameUpdate);
  }

  private void clientNameUpdate()
  {
    // The task runs on the scheduler thread, so the browser is touched only inside a synchronous
    // SWT call. The disposed check covers a search that fires after the page has closed.
    Runnable searchProduct = ()-> SwtRunnable.execSync(()-> {
      if (!browser.isDisposed())
      {
        browser.setUrl(searchUri(name));
      }
    });
    plan(searchProduct);
    validateEntry();
  }

  private void plan(Runnable searchProduct)
  {
    // cancel(false) drops a waiting search but lets one already loading finish. For example,
    // keystrokes at 0 ms and 200 ms cancel the first task and load once at 700 ms.
    if (pendingCheck != null && !pendingCheck.isDone())
    {
      pendingCheck.cancel(false);
    }
    pendingCheck = executorService.schedule(searchProduct, 500, TimeUnit.MILLISECONDS);
  }

  private void createMarketPanel(Composite parent)
  {
    Label label = new Label(parent, SWT.NONE);
    label.setText("Looking for a predefined connector? Find one in the Axon Ivy Market:");
    label.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false, 2, 1));
    
    browser = new Browser(parent, SWT.EDGE);
    browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    // The first load uses an empty search term, before anything is typed.
    browser.setUrl(searchUri(""));
    browser.addLocationListener(productListener);
  }
  
  private static String searchUri(String name)
  {
    String baseUri = Advisor.instance().marketUrl();
    // For example, a name "my api" is encoded as "my+api" and added after the cookie parameters
    // and SEARCH_QUERY.
    return baseUri + MarketView.MarketCookies.cookieParams() + "&" + SEARCH_QUERY + URLEncoder.encode(name, StandardCharsets.UTF_8);
  }
  
  private class MarketProductSelected extends LocationAdapter
  {
    @Override
    public void changing(LocationEvent event)
    {
      String uri = event.location;
      LOGGER.debug(uri);
      if (isProductUrl(uri))
      {
        // Setting doit to false stops the embedded browser from leaving the page, and the target
        // is shown in the market view instead.
        event.doit = false;
        installConnector(URI.create(uri));
      }
    }
  }
  
  public static boolean isProductUrl(String uri)
  {
    if (StringUtils.isBlank(uri))
    {
      return false;
    }
    // Any URL carrying the search query is rejected before the host check, including links between
    // result pages.
    if (Strings.CS.contains(uri, SEARCH_QUERY))
    {
      // search result pages are not product pages
      return false;
    }
    if (!isMarketUri(uri))
    {
      return false;
    }
    return true;
  }
  
  private static boolean isMarketUri(String uri)
  {
    try
    {
      URI marketUri = URI.create(Advisor.instance().marketUrl());
      String marketHost = marketUri.getHost();
      String host = URI.create(uri).getHost();
      // A malformed URI, or a market URL with no host, throws and is caught as false. A URI with
      // no host gives null, which does not match.
      return marketHost.equals(host);
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  private void installConnector(URI metaJson)
  {
    // The dialog is closed first. The view is opened later through an asynchronous SWT call, so it
    // runs after this event handler returns.
    getWizard().performCancel();
    ((WizardDialog)getContainer()).close();
    SwtRunnable.execAsync(()-> {
      IViewPart part = EclipseUiUtil.EclipseViewUtil.showAndFocusView(MarketView.VIEW_ID);
      if (part instanceof MarketView)
      {
        ((MarketView)part).goTo(metaJson);
      }
      part.getViewSite().getPart().setFocus();
    });
  }
  
  private void validateEntry()
  {
    // An empty name is an error, and a validator failure is only a warning. Both keep the page
    // incomplete.
    if (StringUtils.isEmpty(getClientName()))
    {
      setMessage("A Name must be specified", IMessageProvider.ERROR);
      setPageComplete(false);
      return;
    }

    ValidationResult result = validator.validateValue(getClientName());
    if (result.isSuccess())
    {
      setMessage(null);
      setPageComplete(true);
    }
    else
    {
      setMessage(result.toMessagesString(), IMessageProvider.WARNING);
      setPageComplete(false);
    }
  }

  public String getClientName()
  {
    return clientName.getText();
  }
}
