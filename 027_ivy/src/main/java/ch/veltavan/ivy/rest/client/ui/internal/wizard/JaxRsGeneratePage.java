/*
 * Validates the schema URI and namespace typed into the composite, and reports the result through
 * the page message and the completion flag. Each schema edit parses the text, marks the page
 * incomplete and schedules a check one second later, cancelling any earlier one that has not
 * started, so parsing happens after typing pauses. The check probes for an OData service and
 * parses the OpenAPI spec, then on the UI thread completes the page if the spec has paths or
 * models. A blank namespace is then filled from the spec. schemaUri, namespace and resolveFully
 * are what getOpenApiConfig packages, and dispose stops the scheduler.
 */
package ch.veltavan.ivy.rest.client.ui.internal.wizard;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.jaxrs.client.openapi.codegen.OpenApiNamespace;
import ch.veltavan.ivy.jaxrs.client.openapi.codegen.OpenApiSpec;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiSpecParser;
import ch.veltavan.log.Logger;

import io.swagger.v3.oas.models.OpenAPI;

import java.net.URI;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class JaxRsGeneratePage extends WizardPage
{
  private static final String DOWNLOAD = "download";
  private static final Logger LOGGER = Logger.getLogger(JaxRsGeneratePage.class);
  /**
   * Package-private and set by createControl; the dialog writes its inputs directly, and
   * setMessage needs it to exist.
   */
  JaxRsGenerateDialogComposite ui;
  
  /**
   * Null when blank input is allowed or when the text failed to parse.
   */
  URI schemaUri;
  String namespace;
  boolean resolveFully;
  /**
   * A single thread, so scheduled schema checks never overlap.
   */
  private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
  private ScheduledFuture<?> pendingCheck;
  private IWizardContainer container;
  /**
   * When true, a blank schema field completes the page without any check.
   */
  private boolean allowEmpty;

  public JaxRsGeneratePage()
  {
    super("OpenAPI client generator");
  }

  public OpenApiConfig getOpenApiConfig()
  {
    // Builds a fresh config from the current fields on each call; the spec is null when no URI was
    // accepted.
    var config = new OpenApiConfig();
    config.setNamespace(namespace);
    config.setSpec(schemaUri);
    config.setResolveFully(resolveFully);
    return config;
  }
  
  public void setContainer(IWizardContainer jaxRsGenerateDialog)
  {
    this.container = jaxRsGenerateDialog;
  }
  
  public void allowEmpty(boolean empty)
  {
    allowEmpty = empty;
  }
  
  @Override
  protected IWizardContainer getContainer()
  {
    // The wizard's own container wins; the one from setContainer applies only when the page runs
    // outside a wizard.
    var parent = super.getContainer();
    if (parent != null)
    {
      return parent;
    }
    return container;
  }
  
  @Override
  public void createControl(Composite parent)
  {
    ui = new JaxRsGenerateDialogComposite(parent);
    bind(ui.schemaInput, this::schemaChanged);
    bind(ui.namespaceInput, this::nsChanged);
    ui.resolveFully.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::resolve));
    ui.odataHint.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::downloadODataSpec));
    defaultMessage();
    setControl(ui);
  }

  private static void bind(Text text, Runnable r)
  {
    // Handlers run on modify events and on one further SWT event type, so they must tolerate
    // repeated calls for the same text.
    text.addListener(49, e -> r.run());
    text.addModifyListener(evt -> r.run());
  }

  private void nsChanged()
  {
    namespace = ui.namespaceInput.getText();
    validateNs();
  }

  private void validateNs()
  {
    var msg = CommonFormats.JAVA_PACKAGE.getValidationMessage(namespace);
    // A namespace error is shown only once a schema URI exists. Otherwise an earlier namespace
    // error is cleared by its prefix, and other messages are left as they are.
    if (msg.isError() && hasSchemaUri())
    {
      setMessage("Namespace: "+msg.toString(), IMessageProvider.ERROR);
    }
    else if (Strings.CS.startsWith(getMessage(), "Namespace: "))
    {
      setMessage(null, IMessageProvider.INFORMATION);
    }
  }

  private void schemaChanged()
  {
    // Backslashes become slashes, because URI.create rejects a backslash as an illegal character.
    var input = ui.schemaInput.getText().replace("\\", "/");
    try
    {
      // Blank input with allowEmpty cancels any pending check and completes the page. schemaUri
      // is cleared.
      if (StringUtils.isBlank(input) && allowEmpty)
      {
        abortPending();
        schemaUri = null;
        setPageComplete(true);
        return;
      }

      URI newUri = URI.create(input);
      if (Objects.equals(schemaUri, newUri))
      {
        // An unchanged URI returns early, so repeated events neither reset the message nor restart
        // the check.
        return;
      }
      schemaUri = newUri;
    }
    catch (IllegalArgumentException ex)
    {
      // Text that is not a valid URI cancels any waiting check, clears the URI, marks the page
      // incomplete and shows the parser's error.
      abortPending();
      schemaUri = null;
      setPageComplete(false);
      setMessage(ex.getMessage(), IMessageProvider.ERROR);
      return;
    }
    defaultMessage();
    // The page stays incomplete until a delayed check succeeds. With no scheme and a blank path,
    // such as empty text when blanks are not allowed, no check is scheduled.
    setPageComplete(false);
    if (hasSchemaUri())
    {
      checkDelayed();
    }
  }

  private void checkDelayed()
  {
    abortPending();
    // Any earlier check that has not started is cancelled first, so only the last edit within the
    // second is checked.
    pendingCheck = executorService.schedule((Runnable) this::checkSchemaUri, 1, TimeUnit.SECONDS);
  }

  private void abortPending()
  {
    if (pendingCheck != null && !pendingCheck.isDone())
    {
      // cancel(false) does not interrupt a check that is already running; only one still waiting
      // is dropped.
      pendingCheck.cancel(false);
    }
  }

  public boolean hasSchemaUri()
  {
    if (schemaUri == null)
    {
      return false;
    }
    // For example, "spec.json" has path "spec.json" and counts, while "" or "#top" has no scheme
    // and a blank path and does not.
    if (schemaUri.getScheme() == null && !StringUtils.isNotBlank(schemaUri.getPath()))
    {
      return false;
    }
    return true;
  }

  private void defaultMessage()
  {
    setMessage("Enter an OpenAPI Schema URI (.json file) to generate REST classes", IMessageProvider.INFORMATION);
    // Restores the hint text that OData detection may have replaced.
    ui.resetODataHint();
  }
  
  private void checkSchemaUri()
  {
    var progressService = PlatformUI.getWorkbench().getProgressService();
    try
    {
      // Runs parseSchema through the workbench progress service with the workspace root as
      // scheduling rule; any failure is logged and reported.
      progressService.runInUI(progressService, this::parseSchema, ResourcesPlugin.getWorkspace().getRoot());
    }
    catch (Exception ex)
    {
      // Runs on the scheduler thread, so the message is posted to the UI thread asynchronously.
      SwtRunnable.execAsync(() -> setMessage("Failed to parse schema from URI: "+ex.getMessage(), IMessageProvider.ERROR));
      LOGGER.error("OpenAPI parser failure for URI: "+schemaUri, ex);
    }
  }

  private void parseSchema(IProgressMonitor m)
  {
    IProgressMonitor monitor = EclipseUtil.ensureProgressMonitor(m);
    try 
    {
      var result = ODataSpecHelper.probe(schemaUri);
      if (result.isOdataService)
      {
        var prefix = "It's very likely that this is an OData service. You will need to convert";
        if (result.isHttp)
        {
          // Only an http source gets a download anchor; other sources get just the info link.
          ui.odataHint.setText(prefix+" this <a href=\""+DOWNLOAD+"\">OData specification</a> to OpenAPI. Read more <a href=\""+JaxRsGenerateDialogComposite.ODATA_LINK+"\">here</a>.");
        }
        else
        {
          ui.odataHint.setText(prefix+" OData specification to OpenAPI. Read more <a href=\""+JaxRsGenerateDialogComposite.ODATA_LINK+"\">here</a>.");
        }
      }
      OpenAPI openApi = new OpenApiSpecParser().parse(schemaUri);
      // The result is handed to visualize on the UI thread.
      SwtRunnable.execAsync(() -> visualize(openApi));
    }
    finally
    {
      // The monitor is marked done even when probing or parsing throws.
      monitor.done();
    }
  }

  private void downloadODataSpec(SelectionEvent event)
  {
    if (!DOWNLOAD.equals(event.text))
    {
      return;
    }
    // Reacts only to the download anchor; the info anchor is handled by the composite's own
    // listener.
    var dialog = new FileDialog(getContainer().getShell(), SWT.SAVE);
    dialog.setFileName("odata.xml");
    var file = dialog.open();
    if (file != null)
    {
      ODataSpecHelper.download(schemaUri, Path.of(file));
    }
  }

  private void resolve(SelectionEvent evt)
  {
    // Mirrors the checkbox state on each selection.
    resolveFully = ui.resolveFully.getSelection();
  }

  private void visualize(OpenAPI openApi)
  {
    if (openApi == null)
    {
      // A null spec yields a warning and leaves the page incomplete.
      setMessage("Could not load OpenAPI spec from given URI", IMessageProvider.WARNING);
      return;
    }
    var spec = new OpenApiSpec(openApi);
    // At least one model or path is required: 0 models and 0 paths gives a warning, while 0 models
    // and 3 paths passes.
    if ((spec.getModelCount() < 1) && (spec.getPathCount() < 1))
    {
      setMessage("OpenAPI spec contains neither 'paths' nor 'components'.", IMessageProvider.WARNING);
      return;
    }
    setMessage("Successfully loaded OpenAPI spec "+spec.specVersion(), IMessageProvider.INFORMATION);
    evaluateNamespace(openApi);
    // Apart from the blank case with allowEmpty, this is the only place that completes the page.
    setPageComplete(true);
  }

  private void evaluateNamespace(OpenAPI openApi)
  {
    // A namespace the user entered is kept, and only a blank one is derived from the spec. setText
    // also fires nsChanged.
    if (StringUtils.isBlank(namespace))
    {
      namespace = OpenApiNamespace.evaluate(openApi, schemaUri);
      ui.namespaceInput.setText(namespace);
      validateNs();
    }
  }

  @Override
  public void setMessage(String newMessage, int newType)
  {
    super.setMessage(newMessage, newType);
    // Every message change, including an internal one, clears the help link text.
    ui.helpLink.setText("");
  }
  
  @Override
  public void dispose()
  {
    // Stops the scheduler from taking new checks; the page must be disposed for this to happen.
    executorService.shutdown();
    super.dispose();
  }
}
