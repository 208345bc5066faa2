/*
 * Builds the "Editor" inscription tab, which hosts the configuration editor of a Java-bean-based
 * element. A change of the bean name property makes EditorLoader resolve the editor class, and
 * EditorLoader then calls back createEditor. createEditor instantiates the editor, rewires the
 * Swing bridge listeners, feeds it the element's "converted" config and queues an asynchronous
 * rebuild of the SWT area, either with SWT widgets or a Swing wrapper. Dirty events from the
 * bridge flow back through configChanged into the model's text, which writes the element config.
 * createUiAndBindToModel must have run before an editor is created, because initUi uses parent
 * unguarded.
 */
package ch.veltavan.ivy.designer.inscription.ui.extension;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.event.start.program.JavaBeanAWTNotifier;
import ch.veltavan.ivy.designer.inscription.ui.extension.awt.SwingEditorBridge;
import ch.veltavan.ivy.designer.inscription.ui.extension.swt.SwtWidgetFactory;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.ProcessExtensionConfigurationEditorEnvironment;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.extension.ICommonProcessExtensionConfigurationEditor;
import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEx;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.layout.GridUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ExternalBeanTab extends AbstractTabUiModelSwtInscription
        implements PropertyChangeListener, UiModelInscriptionTab {

  /**
   * Last bean name received; an event carrying the same name does not reload the editor.
   */
  private String externalBeanClassName;
  /**
   * Last value received through the settings property event.
   */
  private String configuration;
  /**
   * Current editor; it is cleared whenever a failure message is shown, so every reader goes
   * through getEditorExtension.
   */
  private ICommonProcessExtensionConfigurationEditor editorExtension;
  private Composite parent;
  private Control editorControl;
  private Label lblEditorStateInfo;
  private final EditorLoader editorLoader;
  private final SwingEditorBridge swingBridge;
  private final JavaBeanAWTNotifier notifier;
  private final ExternBeanTabUiModel model;
  /**
   * Factory of the previous load, disposed by the next initUi run before the new widgets appear.
   */
  private SwtWidgetFactory lastSwtFactory;

  public ExternalBeanTab(JavaBeanConfigurator configurator) {
    this(configurator, null);
  }

  public ExternalBeanTab(JavaBeanConfigurator configurator, JavaBeanAWTNotifier notifier) {
    model = new ExternBeanTabUiModel(configurator);
    this.notifier = notifier;
    // The supplier runs on every load, so the class loader is looked up anew each time a bean is
    // loaded.
    this.editorLoader = new EditorLoader(() -> IIvyProject.of(IProcessModelVersion.of(model.configurator.project))
            .getProjectClassLoader());
    this.swingBridge = new SwingEditorBridge(new PropertyChangeListener[] {}, new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt != null && "dirty".equals(evt.getPropertyName())) {
          // Only the "dirty" property triggers a sync; other bridge events are ignored.
          configChanged();
        }
      }
    });
  }

  /**
   * The result of acceptInput is not checked; the editor's config is copied into the model text,
   * which stores it under "converted" on the element.
   */
  public void configChanged() {
    this.getEditorExtension().ifPresent(editor -> {
      editor.acceptInput();
      String newConfig = getConfiguration();
      model.uiConfig.setText(newConfig);
    });
  }

  @Override
  public String getTabName() {
    return "Editor";
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt == null) {
      return;
    }
    String propName = evt.getPropertyName();
    if (propName == null) {
      return;
    }

    if (propName.equalsIgnoreCase(TabSectionBeanClass.PROPERTY_EXT_BEAN_NAME)) {
      String newValue = evt.getNewValue().toString();
      if (Objects.equals(this.externalBeanClassName, newValue)) {
        return;
      }
      this.externalBeanClassName = newValue;
      // A null old value becomes "", which matches neither marker constant, so loadEditor goes on
      // to a real load.
      String oldValue = Optional.ofNullable(evt.getOldValue()).map(Object::toString).orElse("");
      this.loadEditor(oldValue);
    } else if (propName.equalsIgnoreCase("extbeansettingsvalue")) {
      this.configuration = evt.getNewValue().toString();
      this.getEditorExtension().ifPresent(editor -> editor.setConfiguration(this.configuration));
    }
  }

  /**
   * The old property value selects the path: "invalid" or "validWithoutEditor" only show the
   * matching message without loading, while any other value, such as a previous class name, runs
   * the loader.
   */
  private void loadEditor(String previousEditor) {
    if (previousEditor.equals(TabSectionBeanClass.INVALID)) {
      showNoExtBeanAvailableMessage(
              editorLoader.toUserMessage(EditorLoader.EditorLoadingState.NO_VALID_BEAN_CONFIGURED));
    } else if (TabSectionBeanClass.VALID_WITHOUT_EDITOR.equals(previousEditor)) {
      showNoExtBeanAvailableMessage(
              editorLoader.toUserMessage(EditorLoader.EditorLoadingState.BEAN_LOADED_WITHOUT_EDITOR));
    } else {
      EditorLoader.EditorLoadingState stateOfEditorLoad =
              this.editorLoader.loadExternalSettingsView(externalBeanClassName, this);
      if (stateOfEditorLoad != EditorLoader.EditorLoadingState.EDITOR_LOADED_SUCCESSFULLY) {
        showNoExtBeanAvailableMessage(editorLoader.toUserMessage(stateOfEditorLoad));
      }
    }
  }

  /**
   * A fresh factory is made per load. initEditor must run before initUi, which reads
   * editorExtension, and lastSwtFactory is replaced only afterwards so the cleanup still receives
   * the previous factory.
   */
  void createEditor(Class<ICommonProcessExtensionConfigurationEditor> editorClass)
          throws ReflectiveOperationException {
    SwtWidgetFactory swtFactory =
            new SwtWidgetFactory(model.configurator.editorScriptModel);
    this.editorExtension = this.initEditor(editorClass, swtFactory);
    this.initUi(swtFactory, lastSwtFactory);
    this.lastSwtFactory = swtFactory;
  }

  private ICommonProcessExtensionConfigurationEditor initEditor(
          Class<ICommonProcessExtensionConfigurationEditor> editorClass,
          SwtWidgetFactory swtFactory)
          throws ReflectiveOperationException {
    // The change set is built from the editor still in the field, which is the previous one or
    // null on the first load, so its listeners are removed before the replacement exists.
    var swingChanges = this.swingBridge.changes(editorExtension);
    swingChanges.removeConfigurationListeners();
    swingChanges.removeListenersToAllElements();
    ICommonProcessExtensionConfigurationEditor editor = editorClass.getDeclaredConstructor()
            .newInstance();
    if (editor instanceof IProcessExtensionConfigurationEditorEx extImpl) {
      ProcessExtensionConfigurationEditorEnvironment env =
              new ProcessExtensionConfigurationEditorEnvironment(model.configurator);
      extImpl.setEnvironment(env);
    }
    if (editor instanceof UiEditorExtension) {
      ((UiEditorExtension) editor).initUiFields(new ExtensionUiBuilder(swtFactory));
    }
    // Configuration listeners are attached before the stored config is set, and element listeners
    // only after it.
    swingChanges.addConfigurationListeners();
    editor.setConfiguration(
            model.configurator.getElement().getUserConfig().get("converted"));
    swingChanges.addListenersToAllElements();
    return editor;
  }

  private void initUi(SwtWidgetFactory swtFactory, SwtWidgetFactory oldFactory) {
    // The runnable runs later on the display thread; capturing the editor here keeps it bound to
    // this load even if the field is cleared meanwhile.
    var loadedEditor = editorExtension;
    new SwtRunnable(parent.getDisplay()) {
      @Override
      public void run() {
        cleanup();
        editorControl = null;
        if (loadedEditor instanceof UiEditorExtension) {
          editorControl = swtFactory.init(parent);
          swtFactory.addChildren(getModel());
        }
        // SWT is used only for a UiEditorExtension whose factory returned a control; every other
        // case gets a Swing wrapper.
        var hasSwt = editorControl != null;
        if (!hasSwt) {
          editorControl = swingBridge.createSwingWrapper(parent);
        }
        editorControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        var hasSwing = loadedEditor.getComponent() != null;
        // Example: an editor with neither SWT widgets nor a Swing component hides the control and
        // shows the state label instead.
        showOnGrid(editorControl, hasSwt || hasSwing);
        showOnGrid(lblEditorStateInfo, !hasSwt && !hasSwing);

        parent.pack(true);
        parent.layout(true);
      }

      private void cleanup() {
        if (oldFactory != null) {
          oldFactory.removeChildren(getModel());
          oldFactory.dispose();
        }
      }
    }.asyncExec();

    // This runs on the calling thread right away, not inside the queued runnable.
    if (editorExtension.getComponent() != null) {
      swingBridge.embeddLegacySwingEditor(editorExtension);
    }
  }

  private static void showOnGrid(Control control, boolean show) {
    // GridUtil.exclude takes the opposite flag, so show=true means not excluded.
    GridUtil.exclude(control, !show);
  }

  /**
   * Before the UI exists, only the editor is cleared; either way the editor is dropped
   * immediately, so later config reads return null and validation is skipped.
   */
  private void showNoExtBeanAvailableMessage(String msg) {
    if (parent != null) {
      new SwtRunnable(parent.getDisplay()) {
        @Override
        public void run() {
          lblEditorStateInfo.setText(msg);
          showOnGrid(lblEditorStateInfo, true);
          showOnGrid(editorControl, false);
          parent.layout(true);
        }
      }.asyncExec();
    }
    this.editorExtension = null;
  }

  /**
   * Returns null when no editor is loaded.
   */
  public String getConfiguration() {
    return getEditorExtension()
            .map(ICommonProcessExtensionConfigurationEditor::getConfiguration)
            .orElse(null);
  }

  @Override
  protected void doValidate(IvyValidationEvent event, IvyValidationResult result) {
    // No editor means nothing to validate; an editor that rejects its input adds exactly one
    // error.
    Optional<ICommonProcessExtensionConfigurationEditor> ext = getEditorExtension();
    if (ext.isEmpty()) {
      return;
    }
    var editor = ext.get();
    boolean acceptInput = editor.acceptInput();
    if (!acceptInput) {
      result.addValidationError("The editor input is invalid.");
    }
  }

  @Override
  public UiTabModel getModel() {
    return model.getTab();
  }

  public Optional<ICommonProcessExtensionConfigurationEditor> getEditorExtension() {
    return Optional.ofNullable(editorExtension);
  }

  @Override
  protected Composite createUiAndBindToModel(Composite tabContainer, IvySwtBinder binder) {
    parent = new Composite(tabContainer, SWT.NONE);
    parent.setLayout(new GridLayout(1, false));
    parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

    this.lblEditorStateInfo = new Label(parent, SWT.NONE);
    lblEditorStateInfo.setLayoutData(
            new GridData(GridData.FILL, SWT.CENTER, true, true));
    lblEditorStateInfo.setAlignment(SWT.CENTER);
    // The state label starts excluded from the grid and is shown only when loading produces a
    // message.
    showOnGrid(lblEditorStateInfo, false);

    // Registration comes last, so events that trigger loading arrive only after parent and the
    // label exist.
    if (notifier != null) {
      notifier.listen(this);
    }
    return parent;
  }

  public static interface IValidatableEditor {
    /**
     * Same name as the literal the bridge listener compares against.
     */
    static final String DIRTY_PROPERTY_NAME = "dirty";
  }
}
