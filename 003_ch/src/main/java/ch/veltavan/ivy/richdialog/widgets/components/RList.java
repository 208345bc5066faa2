package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.panel.impl.ISubstituteListener;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.components.models.ListListModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.RecordsetListModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.ListCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;

import com.solvozo.base.application.DefaultListModel;
import com.solvozo.base.application.IListModel;
import com.solvozo.base.application.ULCList;

/**
 * ULCList with some additional functionality.<br>
 * <b>Note: This class is not meant to be instantiated by the developer but to
 * be used on RichDialog user editors!</b><br><br>
 * 
 * Implementation note:
 * <br>
 * By default this class uses its own ListCellRenderer which supports icons and
 * tooltips for ivy scripting entries. It may happen that you assign yourself a
 * different cell renderer instance to the list. You have to take care then
 * not to have problems with resolving your own macros. For those macros to be
 * resolved correctly, pushWidget(this)/popWidget() calls must be inserted
 * around every place where you perform your own lookup. This class therefore
 * overrides the protected
 * <code>ULCList.requestCellRendererComponents(int[] indices)</code> method.
 * This method is called every time an entry is not already in the cell
 * rendering cache and a look-up on all your macros might be required. This gives
 * you a single place where to add pushWidget/popWidget() calls.
 */
public class RList extends ULCList implements IRichComponent,
        ISubstituteListener, IStylableWidget, IDataWidgetComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null until setModelConfiguration is called; the data setters then build models without
     * any instructions.
     */
    private ModelConfigurationProps fModelConfiguration;

    /** List data set by setListData(List list), can be null */
    private List<?> fUserListData = null;
    /** Recordset data set by setRecordsetData(RecordSet recordset), can be null */
    private Recordset fUserRecordsetData = null;

    private IRichComponentAPI fImpl;
    private InternalDataWidget fListDataWidget;
    private RDataWidgetImpl<IListModel> fRDataWidgetImpl;
    /**
     * Off by default; while off, model changes never select an entry on their own.
     */
    private boolean fAutoSelectFirstEntry = false;

    /** protects setListData() against itself */
    private boolean onSetListData = false;
    /** protects setRecordsetData() against itself */
    private boolean onSetRecordsetData = false;

    public RList() {
        super();
        initialize();
    }

    public RList(final IListModel model) {
        super(model);
        initialize();
    }

    public RList(final Object[] listData) {
        super(listData);
        initialize();
    }

    public RList(final java.util.List<?> listData) {
        super(listData);
        initialize();
    }

    /**
     * The ListCellRenderer is installed before anything else; setModelInternal later passes
     * the model to getCellRenderer() while it is still of that type.
     */
    private void initialize() {
        setCellRenderer(new ListCellRenderer());
        fImpl = new RichComponentImpl<>(this);
        fRDataWidgetImpl = new RDataWidgetImpl<>(getInternalDataWidget());
    }

    /**
     * Returns the
     * <code>IPanelComponentAPI</code> implementation which is responsible for the styling of this component.
     * Same as
     * <code>getRichComponentAPI()</code>
     * .
     * 
     * @return
     *         <code>IPanelComponentAPI</code>.
     * @see IRichComponentAPI
     */
    public IPanelComponentAPI getPanelComponentAPI() {
        return getRichComponentAPI();
    }

    /**
     * Returns the
     * <code>IRichComponentAPI</code> implementation.
     * @return
     *         <code>IRichComponentAPI</code>.
     * @see IRichComponentAPI
     */
    @Override
    public IRichComponentAPI getRichComponentAPI() {
        return fImpl;
    }

    /**
     * Model configurations specify how the individual list entries should be
     * rendered. This method then converts the recordset into a RecordsetListModel
     * and sets it as the list's model.
     * @param recordset a recordset or null.
     * @throws Exception
     */
    public void setRecordsetData(final Recordset recordset) throws Exception {
        // Re-entrant calls made while a set is in progress return at once and change nothing. The
        // finally block resets the flag even if model creation throws.
        if (onSetRecordsetData) {
            return;
        }
        onSetRecordsetData = true;
        try {
            fUserRecordsetData = recordset;

            // Stays null for a null recordset, for an empty one over a non-default model, and
            // outside a rich dialog process; that null is still passed to setModelInternal.
            IListModel newModel = null;
            if (recordset != null) {
                IListModel oldModel = getModel();
                if (recordset.size() == 0) {
                    // set the standard DefaultListModel because we have an empty deck
                    if (oldModel instanceof DefaultListModel) {
                        // An empty recordset keeps an already installed DefaultListModel instead
                        // of replacing it.
                        newModel = oldModel;
                    } else {
                        // Listeners of the outgoing list or recordset model are unregistered so it
                        // stops reacting once it is no longer shown.
                        if (oldModel instanceof ListListModel) {
                            ((ListListModel) getModel()).unregisterListener();
                        }
                        if (oldModel instanceof RecordsetListModel) {
                            ((RecordsetListModel) getModel()).unregisterListener();
                        }
                    }
                } else {
                    // Reuses an existing RecordsetListModel by swapping its recordset and returns
                    // early. setModelInternal is skipped, so the renderer keeps the same model
                    // object.
                    if (oldModel instanceof RecordsetListModel) {
                        RecordsetListModel oldRsModel = (RecordsetListModel) oldModel;
                        // Identity comparison: passing the same recordset instance again, even
                        // with changed contents, does not trigger auto selection.
                        boolean isNewRs = (oldRsModel.getRecordset() != recordset);
                        oldRsModel.setRecordset(recordset);
                        if (isNewRs) {
                            autoSelectFirstEntryIfRequired();
                        }
                        return;
                    }
                    if (oldModel instanceof ListListModel) {
                        ((ListListModel) getModel()).unregisterListener();
                    }

                    // (recordset != null) && (recordset.size() > 0)
                    if (RichDialogMetaData.isRunningInRichDialogProcess()) {
                        // Models are only built inside a rich dialog process, where the project's
                        // IvyScript engine is available.
                        String instruction = null;
                        String iconInstruction = null;
                        String toolTipInstruction = null;
                        String keyFieldInstruction = null;

                        if (fModelConfiguration != null) {
                            instruction = fModelConfiguration.getResultConfiguration();
                            iconInstruction = fModelConfiguration.getIconConfiguration();
                            toolTipInstruction = fModelConfiguration.getToolTipConfiguration();
                            keyFieldInstruction = fModelConfiguration.getKeyFieldConfiguration();
                        }
                        newModel =
                                RecordsetListModel.createRecordsetListModel(recordset,
                                        RichDialogMetaData.getProject().getIvyScriptEngine(), instruction,
                                        iconInstruction, toolTipInstruction, keyFieldInstruction);
                    }
                }
            }
            getInternalDataWidget().setModelInternal(newModel, false);
        } finally {
            onSetRecordsetData = false;
        }
    }

    /**
     * @return The recordset set by setRecordsetData() can be null. None of
     *         the internal changes to the RecordsetListModel are reflected here.
     */
    public Recordset getRecordsetData() {
        return fUserRecordsetData;
    }

    /**
     * Sets the list data. Model configurations specify how the individual list
     * entries should be rendered. This method then converts the list into a
     * ListListModel and sets it as the list's model.
     * @param list a list or null.
     * @throws Exception
     */
    public void setListData(final List<?> list) throws Exception {
        if (onSetListData) {
            return;
        }
        onSetListData = true;
        try {
            fUserListData = list;

            IListModel newModel = null;
            if (list != null) {
                IListModel oldModel = getModel();
                if (list.isEmpty()) {
                    // set the standard DefaultListModel because we have an empty deck
                    if (oldModel instanceof DefaultListModel) {
                        newModel = oldModel;
                    } else {
                        if (oldModel instanceof ListListModel) {
                            ((ListListModel) oldModel).unregisterListener();
                        }
                        if (oldModel instanceof RecordsetListModel) {
                            ((RecordsetListModel) oldModel).unregisterListener();
                        }
                    }
                } else {
                    // Only reached with a non-null, non-empty list.
                    assert (list.size() > 0) : "list size must be > 0 here";
                    if (oldModel instanceof ListListModel) {
                        ListListModel oldListModel = (ListListModel) oldModel;
                        // Identity comparison, as in setRecordsetData: the same list instance does
                        // not count as new data.
                        boolean isNewList = (oldListModel.getList() != list);
                        oldListModel.setList(list);
                        if (isNewList) {
                            autoSelectFirstEntryIfRequired();
                        }
                        return;
                    }
                    if (oldModel instanceof RecordsetListModel) {
                        ((RecordsetListModel) oldModel).unregisterListener();
                    }

                    if (RichDialogMetaData.isRunningInRichDialogProcess()) {
                        String instruction = null;
                        String iconInstruction = null;
                        String toolTipInstruction = null;
                        String keyFieldInstruction = null;

                        if (fModelConfiguration != null) {
                            instruction = fModelConfiguration.getResultConfiguration();
                            iconInstruction = fModelConfiguration.getIconConfiguration();
                            toolTipInstruction = fModelConfiguration.getToolTipConfiguration();
                            keyFieldInstruction = fModelConfiguration.getKeyFieldConfiguration();
                        }
                        newModel =
                                ListListModel.createListListModel(list,
                                        RichDialogMetaData.getProject().getIvyScriptEngine(), instruction,
                                        iconInstruction, toolTipInstruction, keyFieldInstruction);
                    }
                }
            }
            getInternalDataWidget().setModelInternal(newModel, false);
        } finally {
            onSetListData = false;
        }
    }

    /**
     * @return The list set by setListData() can be null. None of
     *         the internal changes to the ListListModel are reflected here.
     */
    public List<?> getListData() {
        return fUserListData;
    }

    public void setModelConfiguration(final String configuration) {
        fModelConfiguration = new ModelConfigurationProps(configuration);
        // Replaces the configuration and hands down a null model, which also resets the cell
        // renderer's model. Data already set is not rebuilt here.
        getInternalDataWidget().setModelInternal(null, true);
    }

    public String getModelConfiguration() {
        if (fModelConfiguration != null) {
            return fModelConfiguration.toString();
        }
        return null;
    }

    /**
     * This method only works when recordsetData is set and the underlying List
     * is a Recordset. <b>Generic lists not yet supported!</b>
     * @return selected record or null if selection is -1.
     */
    public Record getSelectedRecord() {
        int selectedIndex = getSelectedIndex();
        // getSelectedIndex is negative when nothing is selected, and any model other than
        // RecordsetListModel also yields null.
        if (selectedIndex >= 0) {
            if (getModel() instanceof RecordsetListModel) {
                return ((RecordsetListModel) getModel()).getRecordset().getAt(selectedIndex);
            }
        }
        return null;
    }

    /**
     * This method only works when recordsetData is set and the underlying List
     * is a Recordset. <b>Generic lists not yet supported!</b>
     * @return a List with selected records (maybe empty in case selection of -1 were selected)
     */
    public List<Record> getSelectedRecords() {
        int[] selectedIndex = getSelectedIndices();
        // Sized to the selection count; with any other model type the list is returned empty.
        List<Record> selectedRecords = List.create(Record.class, selectedIndex.length);
        if (getModel() instanceof RecordsetListModel) {
            for (int index : selectedIndex) {
                if (index >= 0) {
                    selectedRecords.add(((RecordsetListModel) getModel()).getRecordset().getAt(index));
                }
            }
            return selectedRecords;
        }
        return selectedRecords;
    }

    /**
     * This method only works when recordsetData is set and the underlying List
     * is a Recordset. <b>Generic lists not yet supported!</b>
     * @param record
     */
    public void setSelectedRecord(final Record record) {
        final Recordset recordset = (getModel() instanceof RecordsetListModel)
                ? ((RecordsetListModel) getModel()).getRecordset() : null;
        if ((record == null) || (recordset == null)) {
            clearSelection();
        } else {
            if (getModel() instanceof RecordsetListModel) {
                // A record not found in the recordset gives -1, which is passed to
                // setSelectedIndex unchanged.
                final int selectedIndex = recordset.indexOf(record);
                setSelectedIndex(selectedIndex);
            }
        }
    }

    /**
     * This method only works when recordsetData is set and the underlying List
     * is a Recordset. <b>Generic lists not yet supported!</b>
     * @param recordList liste
     */
    public void setSelectedRecords(final List<Record> recordList) {
        final Recordset recordset = (getModel() instanceof RecordsetListModel)
                ? ((RecordsetListModel) getModel()).getRecordset() : null;
        // A null or empty list, or a model that is not a RecordsetListModel, clears the selection.
        if ((recordList == null) || (recordList.size() <= 0) || (recordset == null)) {
            clearSelection();
        } else {
            if (getModel() instanceof RecordsetListModel) {
                int[] selectedIndex = new int[recordList.size()];
                for (int i = 0; i < recordList.size(); i++) {
                    // Records missing from the recordset produce -1 entries in the index array.
                    selectedIndex[i] = recordset.indexOf(recordList.get(i));
                }
                setSelectedIndices(selectedIndex);
            }
        }
    }

    /**
     * This method only works when listData is of type List.
     * @return selected entry
     */
    public Object getSelectedListEntry() {
        int selectedIndex = getSelectedIndex();
        if (selectedIndex >= 0) {
            if (getModel() instanceof ListListModel) {
                return ((ListListModel) getModel()).getList().get(selectedIndex);
            }
        }
        return null;
    }

    /**
     * This method only works when listData is of type List.
     * @return a list with selected entries
     */
    public List<?> getSelectedListEntries() {
        int[] selectedIndex = getSelectedIndices();
        if (getModel() instanceof ListListModel) {
            List<Object> selectedEntries =
                    (List) List.create(((ListListModel) getModel()).getList().getMemberType(),
                            selectedIndex.length);

            for (int index : selectedIndex) {
                if (index >= 0) {
                    selectedEntries.add(((ListListModel) getModel()).getList().get(index));
                }
            }
            return selectedEntries;
        }
        // Without a ListListModel the result is empty, typed like the last user list if one was
        // set, otherwise untyped.
        if (fUserListData != null) {
            return List.create(fUserListData.getMemberType());
        }

        return List.create();
    }

    /**
     * This method only works when listData is of type List.
     * @param entry
     */
    public void setSelectedListEntry(final Object entry) {
        final java.util.List<?> list = (getModel() instanceof ListListModel)
                ? ((ListListModel) getModel()).getList() : null;
        if ((entry == null) || (list == null)) {
            clearSelection();
        } else {
            if (getModel() instanceof ListListModel) {
                // The explicit Object cast selects indexOf(Object); an entry not in the list gives
                // -1.
                @SuppressWarnings("cast")
                final int selectedIndex = list.indexOf((Object) entry);
                setSelectedIndex(selectedIndex);
            }
        }
    }

    /**
     * This method only works when listData is of type List.
     * @param entryList liste
     */
    public void setSelectedListEntries(final List<?> entryList) {
        final java.util.List<?> list = (getModel() instanceof ListListModel)
                ? ((ListListModel) getModel()).getList() : null;
        if ((entryList == null) || (entryList.size() <= 0) || (list == null)) {
            clearSelection();
        } else {
            if (getModel() instanceof ListListModel) {
                int[] selectedIndex = new int[entryList.size()];
                for (int i = 0; i < entryList.size(); i++) {
                    selectedIndex[i] = list.indexOf(entryList.get(i));
                }
                setSelectedIndices(selectedIndex);
            }
        }
    }

    /**
     * This method unregisters the listener of the current model.
     */
    protected void removeNotify() {
        // Only the two listener-backed model types are unregistered; any other model is left
        // untouched.
        if (getModel() instanceof ListListModel) {
            ((ListListModel) getModel()).unregisterListener();
        } else if (getModel() instanceof RecordsetListModel) {
            ((RecordsetListModel) getModel()).unregisterListener();
        }
    }

    @Override
    public String getStyle() {
        return fImpl.getStyle();
    }

    /**
     * Specifies the style.<br>
     * @param byDeveloper the style; its macros are expanded before it is applied.
     */
    public void setStyle(final String byDeveloper) {
        fImpl.setStyle(expandMacros(byDeveloper));
        // The visual editor repaint follows the style change so the designer shows the new style.
        fRDataWidgetImpl.triggerVisualEditorRepaint();
    }

    /**
     * Expands the macros of the given value through the macro expand aspect.
     */
    private static String expandMacros(final String value) {
        return (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
                MacroExpandAspect.aspectOf(), value);
    }

    /**
     * Returns the properties specified for the style (i.e. explicit set properties).
     * @return Name value pairs for all the properties specified for the style.
     */
    @Override
    public String getStyleProperties() {
        return fImpl.getStyleProperties();
    }

    /**
     * Specifies the style properties in an internal format using no macro expansion
     * and no aspects. This is intended for internal (e.g. design time) calls!
     * @param styleProps
     */
    public void setStyleProperties(final String styleProps) {
        fImpl.setStyleProperties(styleProps);
        fRDataWidgetImpl.triggerVisualEditorRepaint();
    }

    public void setupLayoutStyle() {
        fImpl.setupLayoutStyle();
    }

    @Override
    public void setupStyle() {
        fImpl.setupStyle();
    }

    /**
     * Modify the model of this <code>ULCList</code> and prevent it from being <code>null</code>.
     */
    @Override
    public void setModel(final com.solvozo.base.application.IListModel dataModel) {
        if (dataModel != null) {
            // The old selection is captured by value before super.setModel, because the new model
            // can drop it.
            Object[] oldSelection = getSelectedValues();
            super.setModel(dataModel);
            // Restore the selection as it got lost if the model got a new content.
            if ((oldSelection.length != 0) && (oldSelection[0] != null)
                    && getSelectionModel().isSelectionEmpty()) {
                for (Object selectedValue : oldSelection) {
                    setSelectedValue(selectedValue, false);
                }
            }
            // Runs after the restore, so it only selects index 0 when restoring left the selection
            // empty.
            autoSelectFirstEntryIfRequired();
        } else {
            // A null model is reported through ExceptionHelper and the current model stays
            // installed.
            ExceptionHelper
                    .handleException(
                            (com.solvozo.base.application.ULCComponent) this,
                            "You should not call RList.setModel() with a null argument.",
                            new Exception());
        }
    }

    /**
     * Selects the first entry if auto selection is enabled and the selection is empty.
     */
    void autoSelectFirstEntryIfRequired() {
        // All three conditions must hold: the flag is on, nothing is selected, and the model has
        // at least one entry.
        if (getSelectionModel().isSelectionEmpty() && fAutoSelectFirstEntry && (getModel().getSize() > 0)) {
            setSelectedIndex(0);
        }
    }

    /**
     * Cleans the selection if <code>null</code> is passed.
     */
    @Override
    public void setSelectedIndices(int[] indices) {
        if (indices != null) {
            super.setSelectedIndices(indices);
        } else {
            clearSelection();
        }
    }

    /**
     * Overrode this to handle the <code>enabled</code> flag intelligently.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The effective enabled state comes from fRDataWidgetImpl and can differ from the
        // requested value.
        boolean isEnabled = fRDataWidgetImpl.computeEnablement(enabled);
        super.setEnabled(isEnabled);
    }

    /**
     * Use this to enable and disable the auto selection of the first entry.
     * @param autoSelectFirstEntry
     */
    @Override
    public void setAutoSelectFirstEntry(boolean autoSelectFirstEntry) {
        fAutoSelectFirstEntry = autoSelectFirstEntry;
    }

    /**
     * Same as above.
     * @return the value of the auto select first entry flag - false by default
     */
    @Override
    public boolean getAutoSelectFirstEntry() {
        return fAutoSelectFirstEntry;
    }

    private IDataWidget<IListModel> getInternalDataWidget() {
        // Created lazily on first use; initialize calls this before fRDataWidgetImpl exists.
        if (fListDataWidget == null) {
            fListDataWidget = new InternalDataWidget();
        }
        return fListDataWidget;
    }

    /**
     * ULCList overwrite
     */
    @Override
    protected void requestCellRendererComponents(final int[] indices) {
        // Pushes this widget so renderer macros resolve against it; the finally block pops even if
        // rendering throws, keeping push and pop balanced.
        RichDialogMetaData.pushWidget(this);
        try {
            super.requestCellRendererComponents(indices);
        } finally {
            RichDialogMetaData.popWidget();
        }
    }

    /**
     * Inner class needed since RList extends ULCList already
     * and we need an additional API for RDataWidgetImpl
     */
    private class InternalDataWidget implements IDataWidget<IListModel> {
        private DefaultListModel defaultListModel;

        @Override
        public IListModel createDefaultModel(String emptyListString) {
            // Built once and cached, so the emptyListString from the first call is kept and later
            // strings are ignored.
            if (defaultListModel == null) {
                if (!RichDialogUtil.isRunningInVisualEditor()) {
                    defaultListModel = new DefaultListModel(new Object[] { emptyListString });
                } else {
                    // In the visual editor the list shows five placeholder entries instead of the
                    // empty-list text.
                    defaultListModel = new DefaultListModel(new String[] { "first",//$NON-NLS-1$
                            "second", "third", "fourth", "fifth" });//$NON-NLS-5$//$NON-NLS-4$//$NON-NLS-3$//$NON-NLS-2$
                }
            }
            return defaultListModel;
        }

        @Override
        public ModelConfigurationProps getModelConfigurationObject() {
            return fModelConfiguration;
        }

        @Override
        public void setModelToULCComponent(IListModel model) {
            setModel(model);
        }

        @Override
        public void setEnabled(boolean enable) {
            // Qualified with RList.this so the outer list's setEnabled runs instead of this method
            // calling itself.
            RList.this.setEnabled(enable);
        }

        @Override
        public void setModelInternal(IListModel newModel, boolean reApply) {
            // If the cell renderer is still a ListCellRenderer, it receives the same model, which
            // may be null.
            fRDataWidgetImpl.setModelInternal(newModel);
            // Update the model in the cell renderer explicitly.
            if (getCellRenderer() instanceof ListCellRenderer) {
                ((ListCellRenderer) getCellRenderer()).setModel(newModel);
            }
        }
    }
}
