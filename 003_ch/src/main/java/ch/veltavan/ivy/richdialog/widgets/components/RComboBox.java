package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpand;
import ch.veltavan.ivy.richdialog.widgets.components.models.EnumComboBoxModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.ListComboBoxModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.ListListModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.RecordsetComboBoxModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.RecordsetListModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.ComboBoxCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.ulc.server.ULCYComboBox;

import com.solvozo.base.application.DefaultComboBoxModel;
import com.solvozo.base.application.IComboBoxModel;

import org.apache.commons.lang.ObjectUtils;

/**
 * Combo box filled from a Recordset, a List or an enum class. Each setter keeps the caller's
 * argument and builds a matching model only inside a rich dialog process. In every other case the
 * combo box shows a one-entry model holding the empty text.
 */
public class RComboBox extends ULCYComboBox implements IRichComponent, IStylableWidget
{
  private static final long serialVersionUID = 1L;
  /**
   * Null until setModelConfiguration is called. When set, it supplies the result, icon, tooltip
   * and key field settings for new models, and the empty text.
   */
  private ModelConfigurationProps fModelConfiguration;
  private IRichComponentAPI fImpl;

  /**
   * Recordset as passed in by the setRecordsetData method
   */
  private Recordset fUserRecordsetData = null;

  /**
   * List as passed in by the setListData() method
   */
  private List<?> fUserListData = null;

  /**
   * the enum class name set by the user, it may be different from the actual value that is set as
   * model
   */
  private String fUserEnumClassName;

  /**
   * to be shown when the model size is zero
   */
  private DefaultComboBoxModel fEmptyComboBoxModel;

  /**
   * Default constructor, the superclass will create a default model.
   */
  public RComboBox()
  {
    initialize();
  }

  /**
   * Construct a combobox with an already created model
   */
  public RComboBox(IComboBoxModel dataModel)
  {
    super(dataModel);
    initialize();
  }

  /**
   * Construct a combobox with a collection of items
   */
  public RComboBox(java.util.List<?> items)
  {
    super(items);
    initialize();
  }

  /**
   * Construct a combobox with an array of items
   */
  public RComboBox(Object[] items)
  {
    super(items);
    initialize();
  }


  private ComboBoxCellRenderer fCellRenderer;

  private void initialize()
  {
    // The renderer is kept in a field because setModelInternal must give it every new model.
    fCellRenderer = new ComboBoxCellRenderer();
    setRenderer(fCellRenderer);
    fImpl = new RichComponentImpl<>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }

  /**
   * Set new data for the combo box. If a RecordsetComboBoxModel is already in use, its recordset is
   * replaced. Otherwise, if data is a non-empty Recordset, the ComboBox will create a
   * RecordsetComboBoxModel instance; else an empty combobox is shown.
   * 
   * @see ch.veltavan.ivy.richdialog.widgets.components.models.RecordsetComboBoxModel
   */
  public void setRecordsetData(Recordset newData) throws Exception
  {
    // Stored before any model work, so getRecordsetData returns the argument even when no model
    // gets built.
    fUserRecordsetData = newData;
    if (getModel() instanceof RecordsetComboBoxModel)
    {
      /*
       * update the existing model in place
       */
      IComboBoxModel combo = getModel();

      ((RecordsetComboBoxModel) combo).setRecordset(newData);
      // The existing model is reused, yet still passed through setModelInternal, so a recordset
      // that is now empty switches to the empty-text model.
      setModelInternal(combo);
    }
    else
    {
      // The outgoing list model's listener is removed before that model is replaced.
      if (getModel() instanceof ListComboBoxModel)
      {
        ((ListComboBoxModel) getModel()).unregisterListener();
      }

      IComboBoxModel combo = null;
      // Null or empty data leaves combo null, which setModelInternal turns into the empty-text
      // model.
      if (newData != null && newData.size() > 0)
      {
        // create a model only when running in a rich dialog process
        if (RichDialogMetaData.isRunningInRichDialogProcess())
        {
          String resultConfiguration = null;
          String iconConfiguration = null;
          String tooltipConfiguration = null;
          String keyFieldConfiguration = null;

          // Without a configuration, all four settings are passed on as null.
          if (fModelConfiguration != null)
          {
            resultConfiguration = fModelConfiguration.getResultConfiguration();
            iconConfiguration = fModelConfiguration.getIconConfiguration();
            tooltipConfiguration = fModelConfiguration.getToolTipConfiguration();
            keyFieldConfiguration = fModelConfiguration.getKeyFieldConfiguration();
          }
          combo =
                  RecordsetComboBoxModel.createRecordsetComboBoxModel(this, newData,
                          RichDialogMetaData.getProject().getIvyScriptEngine(),
                          resultConfiguration, iconConfiguration, tooltipConfiguration,
                          keyFieldConfiguration);
        }
      }
      setModelInternal(combo);
    }
  }

  /**
   * Sets the model to be used with the combo box. A null or empty model is replaced by a model
   * holding only the configured empty text.
   */
  private void setModelInternal(IComboBoxModel model)
  {
    Object emptyDefaultModel = model;
    // A null model and a model of size zero are treated alike.
    if (model == null || model.getSize() <= 0)
    {
      // The empty model is built once and cached. A later setModelConfiguration does not change
      // its text.
      if (fEmptyComboBoxModel == null)
      {
        String emptyString = null;
        if (fModelConfiguration != null)
        {
          emptyString = fModelConfiguration.getEmptyTableTextConfiguration();
        }
        // Falls back to an empty string when no configuration or no empty text is set.
        if (emptyString == null)
        {
          emptyString = "";
        }
        fEmptyComboBoxModel = new DefaultComboBoxModel(new Object[] { emptyString });
      }
      emptyDefaultModel = fEmptyComboBoxModel;
    }
    // The renderer and the combo box must always receive the same model.
    fCellRenderer.setModel((IComboBoxModel) emptyDefaultModel);
    setModel((IComboBoxModel) emptyDefaultModel);
  }

  /**
   * Return the recordset that was passed in by the user. Note that this may be different from the
   * recordset that is actually used in the combobox model {@link #setRecordsetData(Recordset)}
   * 
   * @return a RecordSet, or null if List data is in use or no data is used
   */
  public Recordset getRecordsetData()
  {
    return fUserRecordsetData;
  }

  /**
   * Set new data for the combo box. If a ListComboBoxModel is already in use, its list is replaced.
   * Otherwise, if data is a non-empty List, the ComboBox will create a ListComboBoxModel instance;
   * else an empty combobox is shown.
   * 
   * @param newData
   *          must be a List<?> containing POJOs
   * @see ch.veltavan.ivy.richdialog.widgets.components.models.ListComboBoxModel
   */
  public void setListData(List<?> newData) throws Exception
  {
    fUserListData = newData;
    // Unlike setRecordsetData, an existing list model is updated without setModelInternal, so an
    // emptied list does not switch to the empty-text model.
    if (getModel() instanceof ListComboBoxModel)
    {
      ((ListComboBoxModel) getModel()).setList(newData);
    }
    else
    {
      if (getModel() instanceof RecordsetComboBoxModel)
      {
        ((RecordsetComboBoxModel) getModel()).unregisterListener();
      }
      IComboBoxModel combo = null;
      // create a model only when running in a rich dialog process
      if (newData != null && newData.size() > 0 && RichDialogMetaData.isRunningInRichDialogProcess())
      {
        String resultConfiguration = null;
        String iconConfiguration = null;
        String tooltipConfiguration = null;
        String keyFieldConfiguration = null;

        if (fModelConfiguration != null)
        {
          resultConfiguration = fModelConfiguration.getResultConfiguration();
          iconConfiguration = fModelConfiguration.getIconConfiguration();
          tooltipConfiguration = fModelConfiguration.getToolTipConfiguration();
          keyFieldConfiguration = fModelConfiguration.getKeyFieldConfiguration();
        }
        combo =
                ListComboBoxModel.createListComboBoxModel(this, newData, RichDialogMetaData
                        .getProject().getIvyScriptEngine(), resultConfiguration, iconConfiguration,
                        tooltipConfiguration, keyFieldConfiguration);
      }

      setModelInternal(combo);
    }
  }

  /**
   * Return the List that was passed in by the user. Note that this may be different from the List
   * that is actually used in the combobox model {@link #setListData(List)}
   * 
   * @return a List, or null if Recordset data is in use or no data is used
   */
  public List<?> getListData()
  {
    return fUserListData;
  }

  /**
   * Set the enum class name to be used for the model. Enums of the specified class will be added to
   * the model. If the class does not contain any enums, an empty combo box will be created. If an
   * enum model for the same class name is already in use, it is kept.
   * 
   * @param className
   *          must be the full class name of a user defined class. The class must contain enums.
   * @throws Exception
   * @see EnumComboBoxModel
   * @see EnumerationHelper#getEnumerationForClassName
   */
  @MacroExpand()
  public void setEnumClassName(String className) throws Exception
  {
    Class enumCls = null;

    // With an enum model already in place, the same class name returns early and keeps the current
    // model and selection.
    if (getModel() instanceof EnumComboBoxModel)
    {
      // same class name, skip model creating and overwriting, they are already equal
      if (className != null)
      {
        if (className.equals(fUserEnumClassName))
        {
          return;
        }
      }
    }
    else if (getModel() instanceof ListComboBoxModel)
    {
      ((ListComboBoxModel) getModel()).unregisterListener();
    }
    else if (getModel() instanceof RecordsetComboBoxModel)
    {
      ((RecordsetComboBoxModel) getModel()).unregisterListener();
    }

    IComboBoxModel combo = null;

    if (className != null)
    {

      // The name is stored only when it is not null. A null name keeps the previous name but still
      // shows the empty-text model.
      fUserEnumClassName = className;
      // create a model only when running in a rich dialog process
      if (RichDialogMetaData.isRunningInRichDialogProcess())
      {
        String resultConfiguration = null;
        String iconConfiguration = null;
        String tooltipConfiguration = null;
        String keyFieldConfiguration = null;

        if (fModelConfiguration != null)
        {
          resultConfiguration = fModelConfiguration.getResultConfiguration();
          iconConfiguration = fModelConfiguration.getIconConfiguration();
          tooltipConfiguration = fModelConfiguration.getToolTipConfiguration();
          keyFieldConfiguration = fModelConfiguration.getKeyFieldConfiguration();
        }

        enumCls =
                EnumerationHelper.getEnumerationForClassName(RichDialogMetaData.getProject(),
                        className);
        // A class name that cannot be resolved gives null, and so the empty-text model.
        if (enumCls != null)
        {
          combo =
                  EnumComboBoxModel.createEnumComboBoxModel(this, enumCls, RichDialogMetaData
                          .getProject().getIvyScriptEngine(), resultConfiguration,
                          iconConfiguration, tooltipConfiguration, keyFieldConfiguration);
        }
      }
    }
    setModelInternal(combo);
  }

  /**
   * Returns the enum class name reference. Note that this may differ from the enum that actually
   * used as base for the combo box model.
   * 
   * @see #setEnumClassName(String)
   * @return an enum class name
   */
  public String getEnumClassName()
  {
    return fUserEnumClassName;
  }

  /**
   * 
   * @param config
   * 
   *          <pre>
   * emptyTableText    {String} &quot;text&quot;
   * iconConfiguration {MemberInit} ( varName [ &quot;memberName&quot; ] )
   * resultConfiguration {MemberInit} ( varName [ &quot;memberName&quot; ] )
   * toolTipConfiguration {MemberInit} ( varName [ &quot;memberName&quot; ] )
   *          </pre>
   * 
   * Example:
   * 
   * <pre>
   * emptyTableText    {String} &quot;text&quot;
   * iconConfiguration {MemberInit} ( cell [ &quot;icon&quot; ] )
   * resultConfiguration {MemberInit} ( cell [ &quot;listBoxResult&quot; ] )
   * toolTipConfiguration {MemberInit} ( cell [ &quot;toolTip&quot; ] )
   *          </pre>
   */
  public void setModelConfiguration(String config)
  {
    // Replaces any earlier configuration. Only models created afterwards get the new settings.
    fModelConfiguration = new ModelConfigurationProps(config);
  }

  public String getModelConfiguration()
  {
    // Returns null until setModelConfiguration has been called.
    if (fModelConfiguration != null)
    {
      return fModelConfiguration.toString();
    }
    return null;
  }

  /**
   * Shortcut for getSelectedIndex and getRecordset if model is a RecordsetComboBoxModel. Returns
   * null when the model being used is not a RecordsetComboBoxModel, since there is no Record to
   * return.
   * 
   * @return the selected record if model is {@link RecordsetComboBoxModel}
   */
  public Record getSelectedRecord()
  {
    Record selectedRecord = null;
    // The selected index is used directly as the record's position in the model's recordset.
    int selIdx = getSelectedIndex();

    if (selIdx >= 0)
    {
      if (getModel() instanceof RecordsetComboBoxModel)
      {
        Recordset tempRecordSet = ((RecordsetComboBoxModel) getModel()).getRecordset();
        selectedRecord = tempRecordSet.getAt(selIdx);
      }
    }
    return selectedRecord;
  }

  /**
   * Sets "selected" the combo box index for a specified record. This method will have no effect
   * when the model being used is not a RecordsetComboBoxModel , since there is no Record to be set
   * selected. If record is null, then index will be set to -1, and there will be nothing selected.
   * 
   * @param sel
   *          the selected record or null for no selection
   * @see #setSelectedIndex(int)
   * @see #getSelectedIndex
   */
  public void setSelectedRecord(Record sel)
  {
    // With any other model this does nothing, even for a null record.
    if (!(getModel() instanceof RecordsetComboBoxModel))
    {
      return;
    }
    Recordset rs = ((RecordsetComboBoxModel) getModel()).getRecordset();

    // A null record, or a model without a recordset, clears the selection.
    if (sel == null || rs == null)
    {
      setSelectedIndex(-1);
    }
    else if (getModel() instanceof RecordsetComboBoxModel)
    {
      // A record that is not in the recordset gives indexOf -1, which clears the selection.
      setSelectedIndex(rs.indexOf(sel));
    }
  }

  /**
   * Returns the currently selected enum value for the combo box. If no enum class was set, null is
   * returned. If enum class does not contain enum constants or no entry is selected, null is
   * returned as well.
   * 
   * @return enum value in case of {@link EnumComboBoxModel}
   */
  public Object getSelectedEnumValue()
  {
    Object selectedValue = null;
    int selIdx = getSelectedIndex();

    if (selIdx >= 0)
    {
      if (getModel() instanceof EnumComboBoxModel)
      {
        // The selected index is used directly as the position in the enum model's list.
        selectedValue = ((EnumComboBoxModel) getModel()).getList().get(selIdx);
      }
    }
    return selectedValue;
  }

  /**
   * Get currently selected entry when model is ListComboBoxModel! Returns the currently selected
   * {@link Object}. If no List was set, null is returned. If List does not contain elements or no
   * entry is selected, null is returned as well.
   * 
   * @return list entry in case of {@link ListComboBoxModel}
   */
  public Object getSelectedListEntry()
  {
    Object selectedValue = null;
    int selIdx = getSelectedIndex();

    if (selIdx >= 0)
    {
      if (getModel() instanceof ListComboBoxModel)
      {
        selectedValue = ((ListComboBoxModel) getModel()).getList().get(selIdx);
      }
    }
    return selectedValue;
  }

  /**
   * Set entry when model is ListComboBoxModel! The referenced objects must have an equals method
   * for the list selection to work.
   * 
   * @param selectedEntry
   *          This must be an entry in the List that was used for creating the model
   */
  public void setSelectedListEntry(Object selectedEntry)
  {
    if (selectedEntry == null) // no selection
    {
      setSelectedIndex(-1);
    }
    if (getModel() instanceof ListComboBoxModel)
    {
      java.util.List<?> currentList = ((ListComboBoxModel) getModel()).getList();
      // indexOf relies on equals. An entry that is not found gives -1, which clears the selection.
      setSelectedIndex(currentList.indexOf(selectedEntry));
    }
  }

  /**
   * Set the selected entry for EnumComboBoxModel! The referenced objects must have an equals method
   * for the list selection to work.
   * 
   * @param selectedEntry
   *          This must be a value of the enum class that was used for creating the model
   */
  public void setSelectedEnumValue(Object selectedEntry)
  {
    if (selectedEntry == null) // no selection
    {
      setSelectedIndex(-1);
    }
    if (getModel() instanceof EnumComboBoxModel)
    {
      java.util.List<?> currentList = ((EnumComboBoxModel) getModel()).getList();
      // indexOf relies on equals. A value that is not found gives -1, which clears the selection.
      setSelectedIndex(currentList.indexOf(selectedEntry));
    }
  }

  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  @MacroExpand()
  public void setStyle(String style)
  {
    fImpl.setStyle(style);
  }

  @Override
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties)
  {
    fImpl.setStyleProperties(styleProperties);
  }

  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle()
  {
    fImpl.setupStyle();
  }

  /**
   * Set the currently selected index. If anItemIndex is -1, then the currently selected item will
   * be deselected.
   * 
   * @param anItemIndex
   *          An integer specifying the index to select
   */
  public void setSelectedIndex(int anItemIndex)
  {
    Object tmpItem = null;

    tmpItem = getSelectedItem();

    // -1 deselects. Any index below -1, or at or beyond the model size, throws. For example, with
    // three entries, index 3 throws.
    if (anItemIndex == -1)
    {
      // Skips the call when nothing is selected already.
      if (tmpItem != null)
      {
        setSelectedItem(null);
      }
    }
    else if (anItemIndex < -1 || anItemIndex >= getModel().getSize())
    {
      throw new IllegalArgumentException("index " + anItemIndex + " out of bounds");
    }
    else
    {
      setSelectedItem(getModel().getElementAt(anItemIndex));
    }
  }

  @Override
  public void setSelectedItem(Object anObject)
  {
    Object oldSelection = getSelectedItem();
    // Only a changed selection reaches the superclass. ObjectUtils.equals treats two nulls as
    // equal, so clearing an empty selection does nothing.
    if (!ObjectUtils.equals(anObject, oldSelection))
    {
      super.setSelectedItem(anObject);
    }
  }

  @Override
  public void setModel(IComboBoxModel dataModel)
  {
    // A null model is refused with a runtime log warning, and the current model stays in place.
    if (dataModel != null)
    {
      super.setModel(dataModel);
    }
    else
    {
      MetaData.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG).warn(
              "You should not call setModel with a null argument.");
    }
  }

  /**
   * When the component is removed, the listener of a list or recordset list model is unregistered.
   */
  protected void removeNotify()
  {
    if (getModel() instanceof ListListModel)
    {
      ((ListListModel) getModel()).unregisterListener();
    }
    else if (getModel() instanceof RecordsetListModel)
    {
      ((RecordsetListModel) getModel()).unregisterListener();
    }
  }
}
