/*
 * Runs one test call of a configured web service from the designer and reports progress and
 * results into the tester dialog's model. run wraps the call in Sudo and in a TestProcessRequest
 * tied to the project's process model version. withUiHandler then prints a header, invokes the
 * call and prints either the prettified response envelope or the error with its stack trace. The
 * call is assembled from the configured library and a client config that carries the dialog's test
 * data as operation parameters. The client is wrapped in a request with property and endpoint
 * evaluators. Model updates go through executeInUiThread, and the finally block resets the running
 * flag so the Test button is enabled again.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.call.test;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall.EndpointEvaluator;
import ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall.PropertiesEvaluator;
import ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall.WebServiceCallConfig;
import ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall.WebServiceCallRequest;
import ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall.WebServiceClientHolder;
import ch.veltavan.ivy.process.model.value.style.text.Color;
import ch.veltavan.ivy.process.model.value.style.text.Font;
import ch.veltavan.ivy.process.model.value.style.text.Style;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.webservice.client.WebServiceClients;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;
import ch.veltavan.ivy.webservice.exec.WebServiceCallResult;
import ch.veltavan.ivy.webservice.exec.WebServiceClient;
import ch.veltavan.ivy.webservice.exec.WebServiceClientConfig;
import ch.veltavan.ivy.webservice.internal.execution.ExternalSoapWebService;
import ch.veltavan.ivy.webservice.restricted.execution.TestProcessRequest;
import ch.veltavan.log.Logger;
import ch.veltavan.util.ExceptionUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WebServiceCallTest implements Runnable
{
  /**
   * Text styles for failure output, success output and neutral progress messages in the result
   * area.
   */
  private static final Style ERROR = new Style(Font.DEFAULT, Color.RED);
  private static final Style SUCCESS = new Style(Font.DEFAULT, Color.DARK_GREEN);
  private static final Style DEFAULT = new Style(Font.DEFAULT, Color.BLACK);

  private final WebServiceCallTestDialogUiModel model;

  public WebServiceCallTest(WebServiceCallTestDialogUiModel model)
  {
    this.model = model;
  }
  
  @SuppressWarnings("restriction")
  @Override
  public void run()
  {
    Sudo.run(() ->
    {
      // callWebService is passed as a Callable, so it runs only when withUiHandler invokes it,
      // inside the Sudo and request scope set up here.
      withUiHandler(TestProcessRequest.withRequestReponse(this::callWebService, IProcessModelVersion.of(model.configurator.project)));
    });
  } 

  private void withUiHandler(Callable<WebServiceCallResult> wsCall)
  {
    try
    {
      // Earlier output is cleared first, so each run starts with an empty result area.
      clearResult();
      // With no operation selected, the method reports the incomplete configuration and returns
      // without calling; the finally block still resets the running flag.
      if (model.configurator.getOperation() == null)
      {
        appendResult("Cannot test web service because the configuration is incomplete.\n"
        + "Please configure the web service first", ERROR);
        return;
      }

      appendResult(new StringBuilder("Calling operation ")
        .append(model.configurator.getOperationName())
        .append(" on web service ")
        .append(model.configurator.getConfig().getName())
        .append(" ...\n\n").toString(), DEFAULT);

      // Any exception from building the client or executing the call reaches the catch below and
      // is shown in red, with all nested messages and the stack trace.
      WebServiceCallResult result = wsCall.call();
      // A blank envelope (null, empty or whitespace only) still counts as success; only a
      // non-blank envelope is prettified and shown.
      if (StringUtils.isBlank(result.getResponseSoapEnvelope()))
      {
        appendResult("Successful", SUCCESS);
      }
      else
      {
        appendResult(new StringBuilder("Successful:\n")
        .append(prettifyXml(result.getResponseSoapEnvelope())).toString(), SUCCESS);
      }
    }
    catch (Exception ex)
    {
      appendResult(new StringBuilder("An error occured during the test:\n\n")
      .append(ExceptionUtil.getAllMessages(ex))
      .append("\n\n")
      .append("Stacktrace:\n\n")
      .append(ExceptionUtils.getStackTrace(ex)).toString(), ERROR);
    }
    finally
    {
      // Runs on success, on the early return and on failure alike; without it the Test button
      // would stay disabled.
      testFinished();
    }
  }
  
  @SuppressWarnings("restriction")
  private WebServiceCallResult callWebService() throws Exception
  {
    // The steps are: resolve the library by name, build the client config, create the client, wrap
    // it in a request and execute; each step uses the previous step's result.
    WebServiceCallLibrary library = getLibrary();
    WebServiceClientConfig config = getWebServiceCallConfig();
    WebServiceClient client = library.createWebServiceClient(config);
    WebServiceCallRequest request = getWebServiceCallRequest(client);
    return request.executeWebServiceCall();
  }
  
  private WebServiceCallLibrary getLibrary()
  {
    String library = model.configurator.getConfig().getWebServiceInfo().getLibrary();
    // Throws when no library is registered under the configured name, and withUiHandler's catch
    // shows that error.
    return WebServiceCallLibraryRegistry.findLibraryOrThrow(library);
  }
  
  private WebServiceClientConfig getWebServiceCallConfig()
  {
    // The operation is given the dialog's test data mappings as its parameters, so the test runs
    // with the user's inputs; the element's properties are passed as they are.
    WebServiceCallConfig callConfig = new WebServiceCallConfig(
            model.configurator.getConfigId(),
            model.configurator.processElement.getOperation().setParameters(model.getRawTestDataMappings()),
            model.configurator.processElement.getProperties());
    ch.veltavan.ivy.webservice.client.WebServiceClient config = config(model.configurator.getConfigId());
    // The class loader comes from the project's Java configuration, so project types are reachable
    // during the call.
    return new WebServiceClientConfig(IApplication.current(), config, List.of(), model.configurator.getOperation(), callConfig, IIvyProject.of(IProcessModelVersion.of(model.configurator.project)).getJavaConfiguration().getClassLoaderHolder());
  }

  @SuppressWarnings("restriction")
  private WebServiceCallRequest getWebServiceCallRequest(WebServiceClient client)
  {
    // Looks up the client definition again, by the id stored in the created client's config, which
    // is the configurator's config id.
    ch.veltavan.ivy.webservice.client.WebServiceClient config = config(client.getWebServiceClientConfig().webServiceClientConfig.id());
    IApplication app = IApplication.current();
    ExternalSoapWebService externalRuntimeWebService = new ExternalSoapWebService(app, config);
    WebServiceCallRequest wsRequest = new WebServiceCallRequest(client,
            externalRuntimeWebService,
            IProcessModelVersionRequest.current().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE),
            createPropertiesEvaluator(config),
            createEndpointEvaluator(config, model.configurator.getPortName()),
            new WebServiceClientHolder());
    return wsRequest;
  }

  private ch.veltavan.ivy.webservice.client.WebServiceClient config(String id)
  {
    IApplication app = IApplication.current();
    ch.veltavan.ivy.webservice.client.WebServiceClient config = WebServiceClients.of(app).find(id); 
    return config;
  }
  
  @SuppressWarnings("restriction")
  private PropertiesEvaluator createPropertiesEvaluator(ch.veltavan.ivy.webservice.client.WebServiceClient client)
  {
    // s -> s is passed where a string function is expected, so that step leaves strings unchanged.
    return new PropertiesEvaluator(client.properties(), model.configurator.processElement.getProperties(), s -> s);
  }
  
  @SuppressWarnings("restriction")
  private EndpointEvaluator createEndpointEvaluator(ch.veltavan.ivy.webservice.client.WebServiceClient client, String portType)
  {
    Logger logger = IProcessModelVersionRequest.current().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE);
    return new EndpointEvaluator(client, portType, s -> s, logger);
  }

  private void testFinished()
  {
    // Posted to the SWT UI thread, because this class is run on the background test thread.
    executeInUiThread(() -> model.setTestRunning(false));
  }

  private void clearResult()
  {
    executeInUiThread(() -> { model.clearResult(); });
  }

  private void appendResult(String text, Style style)
  {
    executeInUiThread(() -> model.appendResult(text, style));
  }

  /**
   * Protected so that a subclass can change how UI commands are dispatched; the default posts them
   * asynchronously, so this returns before the command runs.
   */
  protected void executeInUiThread(Runnable uiCommand)
  {
    SwtRunnable.executeAsyncOnUiThread(uiCommand);
  }
  
  /**
   * Re-indents the envelope with two-space indentation; on any parse or transform failure it
   * returns the original text, so malformed XML is still displayed.
   */
  private static String prettifyXml(String soapEnvelope) 
  {
    try 
    {
      try(StringReader soapReader = new StringReader(soapEnvelope);)
      {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // the envelope comes from a remote service: refuse DOCTYPEs to avoid external entity resolution
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder parser = factory.newDocumentBuilder();
        Document xmlDoc = parser.parse(new InputSource(soapReader));

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

        StreamResult result = new StreamResult(new StringWriter());
        DOMSource source = new DOMSource(xmlDoc);
        transformer.transform(source, result);
        
        // The writer is a StringWriter, so toString yields the whole formatted document.
        String xmlString = result.getWriter().toString();
        return xmlString;
      }
    } 
    catch (Exception ex) 
    {
      return soapEnvelope;
    }
  }
}
