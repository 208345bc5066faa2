/*
 * Holds the state of the web service tester: the editable test data mappings, the result text and
 * a running flag that enables or disables the Test button. Test data is loaded at construction
 * from stored preferences, with the operation's current parameters as the fallback, and the save
 * action writes it back. Pressing Test sets the flag and then starts a WebServiceCallTest on a new
 * thread. That test calls back into clearResult, appendResult and setTestRunning through the UI
 * thread.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.call.test;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.style.text.Style;
import ch.veltavan.ivy.process.model.value.style.text.StyledText;
import ch.veltavan.ivy.ui.model.UiMappingTreeTableModel;
import ch.veltavan.ivy.ui.model.UiStyledTextModel;
import ch.veltavan.ui.model.UiActionModel;

public class WebServiceCallTestDialogUiModel extends UiModel<WebServiceCall, WebServiceCallConfigurator>
{
  public final UiMappingTreeTableModel testDataMappings;
  public final UiActionModel test;
  public final UiStyledTextModel result;
  public final UiActionModel saveAction;

  /**
   * Empty defaults; testData is replaced in the constructor, and resultText is reassigned only
   * through setResult, which the styled text model calls.
   */
  private Mappings testData = new Mappings(new Mapping[0]);
  private StyledText resultText = new StyledText("");
  /**
   * Read and written only through the synchronized accessors below.
   */
  private boolean isTestRunning;
  private WsClientTestData testDataStore;

  public WebServiceCallTestDialogUiModel(WebServiceCallConfigurator configurator)
  {
    super(configurator);
    testDataStore = WsClientTestData.create(configurator);
    Mappings defaultIfEmpty = configurator.processElement.getOperation().getParameters();
    // The operation's current parameters are handed in as the fallback value for loading.
    testData = testDataStore.loadFromPrefs(defaultIfEmpty);
    
    testDataMappings = create().mappingTreeTable(this::getTestDataMappings, this::setTestDataMappings, configurator.parameterMappingScriptModel);
    // The enabler disables the button while a test runs, so a second run cannot start until the
    // first resets the flag.
    test = create().action(this::test).withEnabler(this::isNoTestRunning);
    result = create().styledText(this::getResult, this::setResult);
    saveAction = create().action(() -> storeTestData());
  }

  private void storeTestData()
  {
    testDataStore.storeToPrefs(testData);
  }
  
  Mappings getTestDataMappings()
  {
    return testData;
  }

  Mappings getRawTestDataMappings()
  {
    return testData;
  }

  private void setTestDataMappings(Mappings testData)
  {
    this.testData = testData;
  }
  
  private void test()
  {
    // The flag is set before the thread starts, so the button is disabled before any test output
    // arrives.
    setTestRunning(true);
    new Thread(new WebServiceCallTest(this), "Test web service").start();
  }
  
  void clearResult()
  {
    StyledText newResult = new StyledText("");
    result.setStyledText(newResult);
  }
  
  void appendResult(String text, Style style)
  {
    // appendText returns a new StyledText made of resultText plus the styled text; it is handed to
    // the result model rather than assigned here.
    StyledText newResult = resultText.appendText(text, style);
    result.setStyledText(newResult);
  }
  
  private StyledText getResult()
  {
    return resultText;
  }

  private void setResult(StyledText resultText)
  {
    this.resultText = resultText;
  }
  
  private synchronized boolean isNoTestRunning()
  {
    return !this.isTestRunning;
  }

  synchronized void setTestRunning(boolean isTestRunning)
  {
    this.isTestRunning = isTestRunning;
    // Refreshes the Test button so that its enabled state follows the new flag value.
    this.test.updateFromModel();
  }
}
