/*
 * Hosts the case map web application in an embedded SWT browser and bridges it to the Java editor
 * in both directions. Named browser callbacks are registered before the page loads; the web side
 * reports its mount, model edits, process navigation and CMS entry creation through them. Java
 * pushes the project name, the model JSON, the immutable flag and runtime animations back as
 * JavaScript, each evaluated asynchronously on the UI thread. The loading flag and lastModel
 * together keep the model just pushed by Java from being written back as a user edit.
 */
package ch.veltavan.ivy.designer.casemap.ui.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterPreConditionEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterProcessEndEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterSideStepEndEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterStageEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforePreConditionEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeProcessStartEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeSideStepStartEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeStageEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.CaseMapRuntimeEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.ErrorPreConditionEvent;
import ch.veltavan.ivy.casemap.uibackend.restricted.service.CaseMapModelToJsonUiConverter;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.designer.casemap.ui.internal.editor.CaseMapUiJavaScriptApi;
import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class CaseMapEditorUi extends Composite
{
  private static final Logger LOGGER = Logger.getClassLogger(CaseMapEditorUi.class);

  /**
   * Listeners created by createBrowserFunction, kept so dispose can detach each one from the
   * browser.
   */
  private final List<ProgressListener> browserFunctions = new ArrayList<>();

  private final CaseMapEditor editor;
  private Browser browser;
  /**
   * True only while loadFromResource's synchronous evaluate runs; caseModelChanged ignores
   * callbacks during that window.
   */
  private boolean loading;
  /**
   * Last model JSON received from the web UI, compared whitespace-insensitively to filter out
   * repeated notifications.
   */
  private String lastModel;

  CaseMapEditorUi(Composite parent, CaseMapEditor editor)
  {
    super(parent, SWT.NONE);
    this.editor = editor;
    initialize();
  }

  /**
   * Order matters: the browser must exist before callbacks can attach to it, and the callbacks are
   * registered before setUrl so they are in place for the first page load.
   */
  private void initialize()
  {
    initLayout();
    initBrowser();
    initBrowserFunction();
    loadWebApplication();
  }

  private void initLayout()
  {
    GridLayout layout = new GridLayout();
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    setLayoutData(new GridData(GridData.FILL_BOTH));
  }

  private void initBrowser()
  {
    browser = new Browser(this, 262160);
    browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }

  /**
   * Each callback receives the JavaScript arguments as an Object array; the handlers for
   * navigation and model changes read only the first element.
   */
  private void initBrowserFunction()
  {
    browserFunctions.add(createBrowserFunction(
            Event.NAME_GO_TO_PROCESS,
            args -> GoToProcessAction.goToProcess(editor.getSite(), args[0].toString())));
    browserFunctions.add(createBrowserFunction(
            Event.NAME_MODEL_CHANGED,
            args -> caseModelChanged(args[0].toString())));
    // The web app signals that it has mounted, which triggers pushing project name, model and
    // immutable flag into it.
    browserFunctions.add(createBrowserFunction(
            Event.NAME_CASEMAP_DID_MOUNT,
            args -> initCaseMapModel()));
    browserFunctions.add(createBrowserFunction(
            Event.CREATE_CMS_ENTRIES,
            args -> createContentCreationAction()));
  }

  @Override
  public void dispose()
  {
    // Detaches the callbacks while the browser is still alive, before the composite and its
    // children are disposed.
    browserFunctions.forEach(listener -> browser.removeProgressListener(listener));
    super.dispose();
  }

  private void createContentCreationAction()
  {
    IIvyProject project = IvyProjectNavigationUtil.getIvyProject(editor.getDataModel().getResource());
    ContentManagementSystem cms = ContentManagementManager.instance().cms(project.project());
    new CaseMapCmsEntriesCreationAction(getShell(), cms, editor.getDataModel().getModel()).execute();
  }

  /**
   * A real change is applied to the data model only when the editor can modify it; otherwise the
   * stored model is reloaded, which reverts the web UI. lastModel is updated in every case,
   * including during loading, so the echo of a load is not seen as a change later.
   */
  private void caseModelChanged(String newModel)
  {
    if (!loading && modelHasChanged(lastModel, newModel))
    {
      if (editor.canModify())
      {
        CaseMapModel model = CaseMapModelToJsonUiConverter.fromJson(newModel);
        editor.getDataModel().setModel(model);
      }
      else
      {
        loadFromResource();
      }
    }
    lastModel = newModel;
  }

  /**
   * Whitespace is stripped before comparing, so "{ \"a\": 1 }" and "{\"a\":1}" count as equal. Two
   * nulls are equal, while null versus any text counts as changed, so the first model received
   * after startup is treated as a change.
   */
  private static boolean modelHasChanged(String oldModel, String newModel)
  {
    return !Objects.equals(
            StringUtils.deleteWhitespace(oldModel),
            StringUtils.deleteWhitespace(newModel));
  }

  @Override
  public boolean setFocus()
  {
    browser.setFocus();
    return super.setFocus();
  }

  private void loadWebApplication()
  {
    browser.setUrl(CaseMapAppUri.getAppUrlPreventCache());
  }

  /**
   * The three actions are queued separately on the UI thread and run in the order shown.
   */
  public void initCaseMapModel()
  {
    setProjectName();
    loadFromResource();
    setIsImmutable();
  }

  private void setProjectName()
  {
    Project project = editor.getDataModel().project();
    final String setProjectNameAction = CaseMapUiJavaScriptApi.setProjectName(
            project.versionedName());
    executeJsActionAsynch(setProjectNameAction);
  }

  private void loadFromResource()
  {
    String json = CaseMapModelToJsonUiConverter.toJson(editor.getDataModel().getModel());
    final String loadModelAction = CaseMapUiJavaScriptApi.createLoad(json);
    // The flag is set and cleared inside the queued runnable so it brackets exactly the
    // synchronous evaluate; finally clears it even if evaluation throws.
    executeJsActionAsynch(() ->
    {
      loading = true;
      try
      {
        executeJsActionSynch(loadModelAction);
      }
      finally
      {
        loading = false;
      }
    });
  }

  private void setIsImmutable()
  {
    boolean isImmutable = editor.isImmutable();
    final String setIsImmutable = CaseMapUiJavaScriptApi.setIsImmutable(isImmutable);
    executeJsActionAsynch(setIsImmutable);
  }

  /**
   * Runs the script on the calling thread and treats any result whose text is not "true" (ignoring
   * case) as a failure, which is logged and not thrown.
   */
  private void executeJsActionSynch(String action)
  {
    Object evaluate = browser.evaluate(action);
    String returned = evaluate.toString();
    if (!Boolean.parseBoolean(returned))
    {
      LOGGER.error("Could not load Case Map Model, return code: " + returned);
    }
  }

  private void executeJsActionAsynch(String action)
  {
    SwtRunnable.executeAsyncOnUiThread(() -> executeJsActionSynch(action));
  }

  private void executeJsActionAsynch(Runnable action)
  {
    SwtRunnable.executeAsyncOnUiThread(() -> action.run());
  }

  private ProgressListener createBrowserFunction(String jsFunctionName, Consumer<Object[]> javaFunction)
  {
    ProgressListener browserFunction = CaseMapBrowserFunction.create(browser, jsFunctionName, javaFunction);
    browser.addProgressListener(browserFunction);
    return browserFunction;
  }

  /**
   * Animates a java event in the web UI
   */
  public void animate(CaseMapRuntimeEvent event)
  {
    var animationJs = createAnimateJavascript(event);

    if (animationJs != null)
    {
      if (isAnimationDelayActive())
      {
        delayBeforeAnimation();
      }

      executeJsActionAsynch(animationJs);

      if (isAnimationDelayActive())
      {
        delayAfterAnimation();
      }

    }
  }

  public void clearAnimation()
  {
    var clearJs = CaseMapUiJavaScriptApi.clearAnimation();
    executeJsActionAsynch(clearJs);
  }

  /**
   * The checks are independent ifs, not else-ifs, so if an event matched several types the last
   * matching check would decide the script; any other event type yields null.
   */
  private String createAnimateJavascript(CaseMapRuntimeEvent event)
  {
    String js = null;
    if (event instanceof BeforeStageEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((BeforeStageEvent) event);
    }
    if (event instanceof AfterStageEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((AfterStageEvent) event);
    }
    if (event instanceof BeforeProcessStartEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((BeforeProcessStartEvent) event);
    }
    if (event instanceof AfterProcessEndEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((AfterProcessEndEvent) event);
    }
    if (event instanceof BeforeSideStepStartEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((BeforeSideStepStartEvent) event);
    }
    if (event instanceof AfterSideStepEndEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((AfterSideStepEndEvent) event);
    }
    if (event instanceof BeforePreConditionEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((BeforePreConditionEvent) event);
    }
    if (event instanceof ErrorPreConditionEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((ErrorPreConditionEvent) event);
    }
    if (event instanceof AfterPreConditionEvent)
    {
      js = CaseMapUiJavaScriptApi.animate((AfterPreConditionEvent) event);
    }
    return js;
  }

  private boolean isAnimationDelayActive()
  {
    if (getAnimationDelay() > 0)
    {
      return true;
    }
    return false;
  }

  private int getAnimationDelay()
  {
    return EngineUISettings.Engine.getAnimationDelay();
  }

  private void delayBeforeAnimation()
  {
    int defaultBeforeAnimationDelayInMillis = 150;
    delay(defaultBeforeAnimationDelayInMillis);
  }

  /**
   * For example, a configured delay of 10 gives 18 × 10 = 180 ms of sleep after the script is
   * queued.
   */
  private void delayAfterAnimation()
  {
    int multiplier = 18;
    int timeInMillis = multiplier * getAnimationDelay();
    delay(timeInMillis);
  }

  /**
   * An interrupt ends the sleep early and restores the thread's interrupt flag so callers can
   * still see it.
   */
  private void delay(int timeInMillis)
  {
    try
    {
      Thread.sleep(timeInMillis);
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Names under which the web app calls back into Java; each value must match the name the
   * JavaScript side invokes.
   */
  private interface Event
  {
    String NAME_GO_TO_PROCESS = "GO_TO_PROCESS";
    String NAME_MODEL_CHANGED = "MODEL_CHANGED";
    String NAME_CASEMAP_DID_MOUNT = "CASEMAP_DID_MOUNT";
    String CREATE_CMS_ENTRIES = "CMS_ENTRIES_CREATE";
  }

}
