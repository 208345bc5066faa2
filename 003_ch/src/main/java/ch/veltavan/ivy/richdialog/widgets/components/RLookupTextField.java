/*
 * A text field with lookup that lets a rich dialog bind either an ivy List or a Recordset as its
 * entries, then read the selection back as the original element rather than the shown text.
 * setListData and setRecordsetData each pick, reuse or build a lookup model (list, recordset or
 * empty default). They hand it through the inner InternalDataWidget to RDataWidgetImpl, which
 * passes it on to the ULC superclass. getValue, getSelectedListEntry and getSelectedRecord map the
 * text back by index into the kept user data, so the order of model entries must match that data.
 * Style and panel API calls go to a RichComponentImpl.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.components.models.ListLookupTextFieldModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.RecordsetLookupTextFieldModel;
import ch.veltavan.ivy.richdialog.widgets.internal.IvyEasyPerlFilter;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.internal.UlcBackgroundToUiThreadContextChanger;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.ulc.server.ULCYLookupTextField;
import ch.veltavan.util.EqualsUtil;

import com.valnevo.ulc.community.lookuptextfield.application.DefaultLookupTextFieldModel;
import com.valnevo.ulc.community.lookuptextfield.application.ILookupTextFieldModel;
import com.solvozo.base.application.util.Font;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("rawtypes")
public class RLookupTextField extends ULCYLookupTextField implements IRichComponent, IStylableWidget, IDataWidgetComponent {

  private static final long serialVersionUID = 1L;

  /**
   * Delegate for style and panel API calls; it stays null until initialize runs.
   */
  private IRichComponentAPI fImpl;

  private InternalDataWidget fInternalDataWidget;

  /**
   * Receives every model the setters choose and computes enablement; setEnabled dereferences it,
   * so it must exist before any later enablement change.
   */
  private RDataWidgetImpl<ILookupTextFieldModel> fRDataWidgetImpl;

  /**
   * HINT: holds a reference to the user given list model (if user given is list model, not recordset data)
   */
  private List<?> fListModel;

  /**
   * HINT: holds a reference to the user given recordset (if user given is recordset data, not list model)
   */
  private Recordset fUserRecordsetData = null;

  /**
   * Parsed by setModelConfiguration. The setters read its result, icon and tool tip instructions
   * only when they build a new list or recordset model, and RDataWidgetImpl reaches it through the
   * inner adapter.
   */
  private ModelConfigurationProps fModelConfiguration;

  /**
   * Whether the first entry available should be selected in the data model automatically
   */
  private boolean fAutoSelectFirstEntry = false;

  /**
   * Set while a string value is assigned, so that {@link #getValue()} returns the raw value of the widget
   */
  private boolean settingStringValue;

  public RLookupTextField() {
    this("");
  }

  public RLookupTextField(String text) {
    super(text, new UlcBackgroundToUiThreadContextChanger() {
    });
    // left alignment
    setHorizontalAlignment(2);
    // This runs before initialize, so fImpl and fRDataWidgetImpl are still null while it executes.
    setText(text);
    initialize();
  }

  private void initialize() {
    setFilter(new IvyEasyPerlFilter());
    // With forced selection off, typed text is allowed to stand, and setEnabled uses the caller's
    // flag directly.
    setForcedSelection(false);
    fImpl = new RichComponentImpl<>(this);
    // Built last because it wraps the adapter, which is created lazily on this call.
    fRDataWidgetImpl = new RDataWidgetImpl<>(getInternalDataWidget());
  }

  @Override
  public void setEnabled(boolean enabled) {
    // With forced selection on, the field is enabled only if the computed enablement is true; with
    // it off, the caller's flag is used as given. Example: forced off and enabled true give true
    // whatever the computation says; forced on, enabled true and computed false give false.
    boolean computedEnablement = fRDataWidgetImpl.computeEnablement(enabled);
    super.setEnabled((computedEnablement && getForcedSelection()) || (!getForcedSelection() && enabled));
  }

  private IDataWidget<ILookupTextFieldModel> getInternalDataWidget() {
    // Created on first use and kept, so RDataWidgetImpl and the setters always work through the
    // same adapter.
    if (fInternalDataWidget == null) {
      fInternalDataWidget = new InternalDataWidget();
    }
    return fInternalDataWidget;
  }

  /**
   * Adapter that lets RDataWidgetImpl reach this field: it reads the shared fModelConfiguration,
   * sends enablement back to the outer setEnabled and installs models on the superclass.
   */
  private class InternalDataWidget implements IDataWidget<ILookupTextFieldModel> {

    private DefaultLookupTextFieldModel defaultLookupTextFieldModel;

    @Override
    public ILookupTextFieldModel createDefaultModel(String emptyString) {
      // One empty default model is made lazily, and every later call returns that same instance.
      if (defaultLookupTextFieldModel == null) {
        defaultLookupTextFieldModel = new DefaultLookupTextFieldModel(new String[0]);
      }
      return defaultLookupTextFieldModel;
    }

    @Override
    public ModelConfigurationProps getModelConfigurationObject() {
      return fModelConfiguration;
    }

    @Override
    public void setEnabled(boolean userSetEnablement) {
      RLookupTextField.this.setEnabled(userSetEnablement);
    }

    @Override
    public void setModelInternal(ILookupTextFieldModel model, boolean forceUpdate) {
      fRDataWidgetImpl.setModelInternal(model);
    }

    @Override
    public void setModelToULCComponent(ILookupTextFieldModel model) {
      RLookupTextField.this.setModel(model);
    }

  }

  public IPanelComponentAPI getPanelComponentAPI() {
    return getRichComponentAPI();
  }

  /*
   * Implementation of the rich component API
   */
  @Override
  public IRichComponentAPI getRichComponentAPI() {
    return fImpl;
  }

  @Override
  public String getStyle() {
    return fImpl.getStyle();
  }

  public void setStyle(String style) {
    fImpl.setStyle(style);
  }

  @Override
  public String getStyleProperties() {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties) {
    if (fImpl != null) {
      fImpl.setStyleProperties(styleProperties);
    }
  }

  public void setupLayoutStyle() {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle() {
    fImpl.setupStyle();
  }

  /**
   * Gets a list of data that corresponds to the data model of this widget.<br>
   * That list can either be the originally set list (by means of
   * {@link RLookupTextField#setListData(List)}). Or the entries of the current model
   * 
   * @return The list of the data model of this widget
   */
  public List<?> getListData() {
    // The user's own list takes precedence; otherwise a new ivy List of String is filled with the
    // model's display texts, so edits to it do not reach the model.
    if (fListModel != null) {
      return fListModel;
    }
    ILookupTextFieldModel txtFieldModel = super.getModel();
    List<String> ivyEntries = List.create(String.class);
    for (int i = 0; i < txtFieldModel.getSize(); i++) {
      ivyEntries.add(txtFieldModel.getEntryAt(i));
    }
    return ivyEntries;
  }

  /**
   * Sets the data model of this widget
   * 
   * @param list the list which corresponds the data model
   * @throws Exception thrown if the model can not be created
   */
  public void setListData(List<?> list) throws Exception {
    // Null is rejected; passing an empty list is how the entries are cleared.
    if (list == null) {
      throw new IllegalArgumentException("Model must not be null.");
    }
    // The list and recordset references are kept exclusive, so getValue knows which one to index
    // into.
    fListModel = list;
    fUserRecordsetData = null;

    ILookupTextFieldModel newModel;

    // For an empty list, a list or recordset model only loses its listener and the model becomes
    // null. A default model is kept if it is already empty, otherwise replaced by a new empty one,
    // and the method returns early without auto selection.
    if (list.isEmpty()) {
      ILookupTextFieldModel oldModel = super.getModel();
      if (oldModel instanceof ListLookupTextFieldModel) {
        ((ListLookupTextFieldModel) oldModel).unregisterListener();
      } else if (oldModel instanceof RecordsetLookupTextFieldModel) {
        ((RecordsetLookupTextFieldModel) oldModel).unregisterListener();
      } else {
        ILookupTextFieldModel newModel2;
        if (oldModel.getSize() == 0) {
          newModel2 = oldModel;
        } else {
          newModel2 = new DefaultLookupTextFieldModel(new String[0]);
        }
        getInternalDataWidget().setModelInternal(newModel2, false);
        return;
      }
      newModel = null;
    } else {

      ILookupTextFieldModel model = super.getModel();
      // An existing list model is reused and given the new list; any other model type leads to a
      // new list model, after dropping a recordset model's listener.
      if (model instanceof ListLookupTextFieldModel) {
        ((ListLookupTextFieldModel) model).setList(list);
        newModel = model;
      } else {
        if (model instanceof RecordsetLookupTextFieldModel) {
          ((RecordsetLookupTextFieldModel) model).unregisterListener();
        }
        newModel = null;
        // A new list model is built only inside a rich dialog process, using the project's
        // IvyScript engine; otherwise the model stays null.
        if (RichDialogMetaData.isRunningInRichDialogProcess()) {
          String instruction = null;
          String iconInstruction = null;
          String toolTipInstruction = null;
          // Without a configuration, all three instructions stay null.
          if (this.fModelConfiguration != null) {
            instruction = this.fModelConfiguration.getResultConfiguration();
            iconInstruction = this.fModelConfiguration.getIconConfiguration();
            toolTipInstruction = this.fModelConfiguration.getToolTipConfiguration();
          }
          newModel = ListLookupTextFieldModel.createListLookupTextFieldModel(
                  list,
                  RichDialogMetaData.getProject().getIvyScriptEngine(),
                  instruction,
                  iconInstruction,
                  toolTipInstruction);
        }
      }
      // Runs after the model is chosen but before it is installed, and only for non-empty data.
      assertAutoSelectFirstRow(newModel);
    }

    getInternalDataWidget().setModelInternal(newModel, false);
  }

  public void setRecordsetData(Recordset recordset) throws Exception {
    // Mirrors setListData for recordsets. Null gives a null model. An empty recordset keeps or
    // resets an empty default model, or drops a list or recordset model. A non-empty one refills
    // an existing recordset model or builds a new one.
    fUserRecordsetData = recordset;
    fListModel = null;
    ILookupTextFieldModel newModel;
    if (recordset == null) {
      newModel = null;
    } else {
      // Recordset is set
      ILookupTextFieldModel oldModel = getModel();
      if (recordset.size() == 0) {
        // Recordset is empty
        if (oldModel instanceof DefaultLookupTextFieldModel) {
          if (oldModel.getSize() == 0) {
            newModel = oldModel;
          } else {
            newModel = new DefaultLookupTextFieldModel(new String[0]);
          }
        } else {
          if (oldModel instanceof ListLookupTextFieldModel) {
            ((ListLookupTextFieldModel) getModel()).unregisterListener();
          }
          if (oldModel instanceof RecordsetLookupTextFieldModel) {
            ((RecordsetLookupTextFieldModel) getModel()).unregisterListener();
          }
          newModel = null;
        }
      } else {
        // Recordset is not empty
        if (oldModel instanceof RecordsetLookupTextFieldModel) {
          ((RecordsetLookupTextFieldModel) oldModel).setRecordset(recordset);
          newModel = oldModel;
        } else {
          if (oldModel instanceof ListLookupTextFieldModel) {
            ((ListLookupTextFieldModel) getModel()).unregisterListener();
          }
          newModel = null;
          if (RichDialogMetaData.isRunningInRichDialogProcess()) {
            String instruction = null;
            String iconInstruction = null;
            String toolTipInstruction = null;
            if (this.fModelConfiguration != null) {
              instruction = this.fModelConfiguration.getResultConfiguration();
              iconInstruction = this.fModelConfiguration.getIconConfiguration();
              toolTipInstruction = this.fModelConfiguration.getToolTipConfiguration();
            }
            newModel = RecordsetLookupTextFieldModel.createRecordsetLookupTextFieldModel(
                    recordset,
                    RichDialogMetaData.getProject().getIvyScriptEngine(),
                    instruction,
                    iconInstruction,
                    toolTipInstruction);
          }
        }
        assertAutoSelectFirstRow(newModel);
      }
    }

    getInternalDataWidget().setModelInternal(newModel, false);
  }

  /**
   * Asserts autoselection based the current widget settings.
   * 
   * @param newModel the current (new) model
   */
  private void assertAutoSelectFirstRow(ILookupTextFieldModel newModel) {
    // Acts only when auto selection is on, a model exists and the field text is empty. Example:
    // entries "Bern", "Chur" with empty text give setSelectionText("Bern"). An empty first entry
    // selects "" unless the matching entries already contain "".
    if (fAutoSelectFirstEntry && newModel != null) {

      String currentText = getText();
      if (StringUtils.isEmpty(currentText)) {
        String firstEntry = newModel.getEntryAt(0);
        if (StringUtils.isEmpty(firstEntry)) {
          java.util.List<String> matchingEntries = getMatchingEntries();
          if (matchingEntries == null || !matchingEntries.contains("")) {
            setSelectionText("");
          }
        } else {
          setSelectionText(firstEntry);
        }
      }
    }
  }

  public Recordset getRecordsetData() {
    return fUserRecordsetData;
  }

  @Override
  public void setFont(Font font) {
    // A null font is ignored and the current font is kept.
    if (font != null) {
      super.setFont(font);
    }
  }

  @Override
  public Object getValue() {
    // While setValueAsString is running, the raw superclass value is returned instead of being
    // mapped through the lookup.
    if (settingStringValue) {
      return super.getValue();
    }
    String valueAsString = getValueAsString();
    java.util.List<String> matchingEntries = getMatchingEntries();
    // Text that is not among the current matching entries yields null, so free text never counts
    // as a value.
    if (matchingEntries == null || getModel() == null) {
      return null;
    }
    if (valueAsString == null || !matchingEntries.contains(valueAsString)) {
      return null;
    }
    // The result type follows the model: the text for the default model, the Record for a
    // recordset model and the list element for a list model. Example: list [p, q] shown as "P",
    // "Q" with text "Q" returns q.
    if (getModel() instanceof DefaultLookupTextFieldModel) {
      return valueAsString;
    } else if (getModel() instanceof RecordsetLookupTextFieldModel) {
      assert fUserRecordsetData != null : "Invalid state: recordset is used but no reference for it!";
      return getSelectedRecord();
    } else if (getModel() instanceof ListLookupTextFieldModel) {
      assert fListModel != null : "Invalid state: list model is used but no reference for it!";
      return getSelectedListEntry();
    } else {
      String errMsg = new StringBuilder("Unsupported internal data model type for LookupTextField! ")
          .append(getModel().getClass()).toString();
      assert (false) : errMsg;
      throw new UnsupportedOperationException(errMsg);
    }
  }

  public Object getSelectedListEntry() {
    String valueAsString = getValueAsString();
    // Needs both the user list and a model, and the text must be one of the current matching
    // entries.
    if (fListModel == null || getModel() == null) {
      return null;
    }
    java.util.List<String> matchingEntries = getMatchingEntries();
    if (matchingEntries == null || valueAsString == null || !matchingEntries.contains(valueAsString)) {
      return null;
    }
    ILookupTextFieldModel model = getModel();
    // The index i of the first model entry equal to the text is used into the user list, so model
    // entries must stay in the list's order; with duplicate texts the first one wins.
    for (int i = 0; i < model.getSize(); i++) {
      if (valueAsString.equals(model.getEntryAt(i))) {
        return fListModel.get(i);
      }
    }
    return null;
  }

  /**
   * Selects the given entry in the internal data model and related application java model.<br>
   * If the given data is not part of the internal model, then nothing will happen - the visual selection remains the
   * same.
   * 
   * @param listElement the element (inside of the current model) to select
   */
  public void setSelectedListEntry(Object listElement) {
    // Null clears the text.
    if (listElement == null) {
      setText("");
      return;
    }
    // An element that is not in the user list, or no list at all, leaves the selection unchanged;
    // matching uses equals and takes the first equal index.
    if (fListModel != null && ((List) fListModel).contains(listElement)) {
      for (int i = 0; i < fListModel.size(); i++) {
        if (listElement.equals(fListModel.get(i))) {
          // The text shown is the model entry at the same index, which again relies on the list
          // and the model having the same order.
          String text = getModel().getEntryAt(i);
          setSelectionText(text);
          return;
        }
      }
    }
  }

  public Record getSelectedRecord() {
    String valueAsString = getValueAsString();
    // Same index mapping as getSelectedListEntry, but into the records of the user recordset.
    if (fUserRecordsetData == null || getModel() == null) {
      return null;
    }
    java.util.List<String> matchingEntries = getMatchingEntries();
    if (matchingEntries == null || valueAsString == null || !matchingEntries.contains(valueAsString)) {
      return null;
    }
    ILookupTextFieldModel model = getModel();
    for (int i = 0; i < model.getSize(); i++) {
      if (valueAsString.equals(model.getEntryAt(i))) {
        return fUserRecordsetData.getAt(i);
      }
    }
    return null;
  }

  public void setSelectedRecord(Record selectedRecord) {
    if (selectedRecord == null) {
      setText("");
      return;
    }
    if (fUserRecordsetData != null && fUserRecordsetData.getRecords().contains(selectedRecord)) {
      List<Record> records = fUserRecordsetData.getRecords();
      // The loop does not stop at a match, so with several equal records the text of the last one
      // is what remains.
      for (int i = 0; i < records.size(); i++) {
        if (selectedRecord.equals(records.get(i))) {
          String text = getModel().getEntryAt(i);
          setSelectionText(text);
        }
      }
    }
  }

  private void setSelectionText(String text) {
    // the matching entries are set as well, so that they match the forced text
    if (!EqualsUtil.equals(text, getText())) {
      ArrayList<String> arrayList = new ArrayList<>(1);
      arrayList.add(text);
      setMatchingEntries(arrayList);
      setText(text);
    }
  }

  public void setValueAsString(String value) {
    // The flag makes getValue return the raw value during setValue; finally clears it even if
    // setValue throws.
    settingStringValue = true;
    try {
      // Values that IvyDefaultValues treats as the default object are stored as null.
      if (IvyDefaultValues.isDefaultObject(value)) {
        setValue(null);
      } else {
        setValue(value);
      }
    } finally {
      settingStringValue = false;
    }
  }

  public String getValueAsString() {
    Object value = super.getValue();
    // A null value comes back as IvyDefaultValues.DEFAULT_STRING instead of null.
    if (value != null) {
      return value.toString();
    }
    return IvyDefaultValues.DEFAULT_STRING;
  }

  public void setText(String t) {
    // Null text is stored as the empty string, and every text write goes through setValueAsString.
    setValueAsString(t == null ? "" : t);
  }

  public String getText() {
    return getValueAsString();
  }

  @Override
  public boolean getAutoSelectFirstEntry() {
    return fAutoSelectFirstEntry;
  }

  public String getModelConfiguration() {
    // Returns the configuration in string form, or null if none was ever set.
    if (fModelConfiguration != null) {
      return fModelConfiguration.toString();
    }
    return null;
  }

  public void setModelConfiguration(String configuration) {
    // Each call parses a new configuration object; the data setters read it only when they build a
    // new list or recordset model.
    fModelConfiguration = new ModelConfigurationProps(configuration);
  }

  /**
   * Sets if the first entry available should be selected automatically, if no selection is currently set
   * 
   * @param autoSelect boolean that tells if the first entry should be set
   */
  @Override
  public void setAutoSelectFirstEntry(boolean autoSelect) {
    fAutoSelectFirstEntry = autoSelect;
  }

  protected void removeNotify() {
    // Listeners of a list or recordset model are dropped when the field is removed; a default
    // model has none to drop.
    if (getModel() instanceof ListLookupTextFieldModel) {
      ((ListLookupTextFieldModel) getModel()).unregisterListener();
    } else if (getModel() instanceof RecordsetLookupTextFieldModel) {
      ((RecordsetLookupTextFieldModel) getModel()).unregisterListener();
    }
  }
}
