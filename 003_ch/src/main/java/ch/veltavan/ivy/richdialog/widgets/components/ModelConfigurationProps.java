package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.anything.Anything;
import ch.veltavan.api.API;
import ch.veltavan.ivy.richdialog.component.convert.ModelConfigurationPropsConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class provides access to the ModelConfiguration Anything.
 * 
 * @ivy.ignore
 */
public class ModelConfigurationProps {
	
	/**
	 * Compared as a string against the stored version in init(); a configuration without a version
	 * reads as "", which sorts before "3.0" and so is always upgraded.
	 */
	private static final String CURRENT_VERSION = "3.0";
	/**
	 * Written into every non-null configuration by setCurrentVersion(), including each time
	 * setOrClearProperty stores a value.
	 */
	private static final String VERSION_3_0 = "3.0";
	private Anything fAnything;

	/**<p>
	 * The values corresponding to these keys are stored in a ModelConfiguration
	 * Anything. 
	 * </p>
	 * 
	 */
	public static enum AnythingKey {
		VERSION("version"),
		RESULT("result"),
		ICON("icon"),
		HEADER("header"),
		HEADER_ALIGNMENT("headerAlignment"),
		FIELD("field"),
		SHOW_TABLEHEADER("showTableheader"),
		AUTO_TABLEHEADER("autoTableheader"),
		EMPTYTABLETEXT("emptyTableText"),
		SORTABLE("sortable"),	
		SHOWICONS("showIcons"),
		COLUMN_WIDTH("columnWidth"),
		COLUMN_STYLE("columnStyle"),
		COLUMNS("columns"),
		PATTERNS("patterns"),
		PATTERN_MODE("patternMode"),
		PATTERN_VALUE("patternValue"),
		SHOWTOOLTIP("showtooltip"),
		TOOLTIP("tooltip"),
		DYNAMIC_TREE_LOAD_MODE("dynamicTreeLoadMode"),
		CONDITION("condition"),
		EDITABLE("editable"),
		CELL_WIDGET("cellWidget"),
		KEY_FIELD("keyField");
		
		private String fKeyValue;

		private AnythingKey(String keyValue) {
			assert keyValue != null : "Parameter keyValue must not be null";
			this.fKeyValue = keyValue;
		}
		
		public String getKeyValue() {
			return fKeyValue;
		}
	}
	
	/**<p>
	 * The mode in which the pattern property (key AnythingKey.PATTERN_VALUE) 
	 * is used for the table's tree.
	 * </p>
	 * 
	 */
	public static enum TableTreePatternMode 
	{
		ALL,
		
		INSTANCE, 
		
		INFO, 
		
		IVYSCRIPT;
		
		/**
		 * @return the description key of this mode, or an empty string if there is none
		 */
		public String getDescriptionKey()
		{
			// Only INSTANCE and INFO have a description key; ALL and IVYSCRIPT return "".
			if (equals(INSTANCE))
			{
				return "t";
			}
			if (equals(INFO))
			{
				return "i";
			}
			return "";
		}
	}	
	
	/**
	 * A null stream gives an empty configuration. A stream starting with "#" is converted into an
	 * Anything stream before loading.
	 */
	public ModelConfigurationProps(String paramAnythingStream) {
		String anythingStream = paramAnythingStream;
		if (anythingStream != null) {
			if (anythingStream.startsWith("#")) {
				anythingStream = ModelConfigurationPropsConverter.convertToAnythingStream(anythingStream);
			}
			assert !anythingStream.startsWith("#"): "Properties-stream is no more supported, use anything instead";
		}
		fAnything = new Anything();
		if (anythingStream != null) {
			fAnything.load(anythingStream);
		}
		// Runs after loading so the version check sees the stored version.
		init();
	}

	public ModelConfigurationProps(Anything anything) {
		fAnything = anything;
		init();
	}
	
	/**
	 * Upgrades a configuration from before version 3.0. The old header was plain text and is now
	 * an expression, so it is escaped and quoted. For example, Name becomes "Name", and a"b
	 * becomes "a\"b". The version is stamped last; stamping it first would make the check compare
	 * equal and skip the upgrade.
	 */
	private void init() {
		String version = getCurrentVersion();
		if (version.compareTo(CURRENT_VERSION) < 0) {
			String headerConfiguration = getHeaderConfiguration();
			if (headerConfiguration != null) {
				headerConfiguration = StringEscapeUtils.escapeJava(headerConfiguration);
				setHeaderConfiguration("\"" + headerConfiguration + "\"");
			}
		}
		setCurrentVersion();
	}
	
	private void setCurrentVersion() {
		// A null Anything is left as it is, so wrapping one does not turn it into a map holding
		// only the version.
		if (!fAnything.isNull()) {
			fAnything.put(AnythingKey.VERSION.getKeyValue(), VERSION_3_0);
		}
	}
	
	private String getCurrentVersion() {
		return safeGet(AnythingKey.VERSION).asString("");
	}

	/**
	 * Returns the condition expression.
	 * @return the condition expression.
	 */
	public String getConditionConfiguration() {
		return safeGet(AnythingKey.CONDITION).asString(null);
	}

	/**
	 * Set the condition expression.
	 * 
	 * @param text the condition expression.
	 */
	public void setConditionConfiguration(String text) {
		setOrClearProperty(AnythingKey.CONDITION, text);
	}	
	
	/**
	 * Returns the editable expression.
	 * @return the editable expression.
	 */
	public String getEditableConfiguration() {
		return safeGet(AnythingKey.EDITABLE).asString(null);
	}

	/**
	 * Set the editable expression.
	 * 
	 * @param text the editable expression.
	 */
	public void setEditableConfiguration(String text) {
		setOrClearProperty(AnythingKey.EDITABLE, text);
	}
	
	/**
	 * Sets the IvyScript expression to calculate the icon.
	 * @param text
	 */
	public void setIconConfiguration(String text) {
		setOrClearProperty(AnythingKey.ICON, text);
	}
	
	/**
	 * Returns the IvyScript expression to calculate the icon.
	 * @return
	 */
	public String getIconConfiguration() {
		return safeGet(AnythingKey.ICON).asString(null);
	}
	
	/**
	 * Sets the column of the variable to calculate the result object.
	 * @param text
	 */
	public void setResultConfiguration(String text) {
		setOrClearProperty(AnythingKey.RESULT, text);
	}
	
	/**
	 * Returns the column of the variable to calculate the result object.
	 * @return
	 */
	public String getResultConfiguration() {
		return safeGet(AnythingKey.RESULT).asString(null);
	}

	/**
	 * Sets the expression to calculate the label (header) of a column.
	 * @param text
	 */
	public void setHeaderConfiguration(String text) {
		setOrClearProperty(AnythingKey.HEADER, text);
	}
	
	/**
	 * @param headerAlignment
	 */
	public void setHeaderAlignment(String headerAlignment) {
		// Accepts only "default", "left", "center" or "right". Null is rejected rather than
		// clearing the property.
		API.checkTrue(HeaderAlignment.isValidValue(headerAlignment), "Not a valid value for 'headerAlignment': "+headerAlignment);
		setOrClearProperty(AnythingKey.HEADER_ALIGNMENT, headerAlignment);
	}
	
	/**
	 * Sets the field configuration.<p>
	 * It can be the column identifier of the models content variable or an expression to be evaluated for each entry of the model.
	 * </p>
	 * @param text
	 */
	public void setFiledConfiguration(String text) {
		setOrClearProperty(AnythingKey.FIELD, text);
	}

	public String getFieldConfiguration() {
		return safeGet(AnythingKey.FIELD).asString(null);
	}

	/**
	 * Set the text to display when the table model is empty.
	 * 
	 * @param text
	 *            The text to display when the table model is empty.
	 */
	public void setEmptyTableTextConfiguration(String text) {
		setOrClearProperty(AnythingKey.EMPTYTABLETEXT, text);
	}
	
	/** 
	 * Get the text displayed when the table model is empty.	 
	 * @return Get the text displayed when the table model is empty.
	 */
	public String getEmptyTableTextConfiguration() {
		return safeGet(AnythingKey.EMPTYTABLETEXT).asString(null);
	}

	
	/** Returns the ModelConfigurationProps as an anything stream.
	 * @return the ModelConfigurationProps as an anything stream.
	 */
	@Override
	public String toString() {
		return fAnything.toString();
	}
	
	/**
	 * Returns the header expression
	 * @return the header expression
	 */
	public String getHeaderConfiguration() {
		return safeGet(AnythingKey.HEADER).asString(null);
	}
	
	/**
	 * Returns a string representation of the horizontal alignment of the header.
	 * If no alignment is set, the result of <code>HeaderAlignment.getDefaultValue()<code> is returned.
	 * @return a string representation of the horizontal alignment of the header.
	 */
	public String getHeaderAlignment() {
		// An unset alignment reads as "default".
		return safeGet(AnythingKey.HEADER_ALIGNMENT).asString(HeaderAlignment.getDefaultValue());
	}
	
	/**
	 * Returns true, if the table header is calculated by IvyScript.
	 * @return Returns true, if the table header is calculated by IvyScript, otherwise false.
	 */
	public boolean isAutoHeaderConfiguration() {
		return safeGet(AnythingKey.AUTO_TABLEHEADER).asBoolean(false);
	}
	
	/**
	 * Returns true, if the table header should be displayed.
	 * @return Returns true, if the table header should be displayed.
	 */
	public boolean isShowHeaderConfiguration() {
		// Defaults differ by flag: the table header is shown and sortable when unset, while auto
		// header, icons and tooltip are off.
		return safeGet(AnythingKey.SHOW_TABLEHEADER).asBoolean(true);
	}	

	/**
	 * Set the flag, whether the table header should be automatically calculated
	 * @param auto the flag, whether the table header should be automatically calculated
	 */
	public void setAutoHeaderConfiguration(boolean auto) {
		// Boolean flags are put directly, not through setOrClearProperty, so they cannot be
		// cleared and do not stamp the version.
		fAnything.put(AnythingKey.AUTO_TABLEHEADER.getKeyValue(), auto);
	}
	
	/**
	 * Set the flag, whether the table header should be displayed
	 * @param show
	 */
	public void setShowHeaderConfiguration(boolean show) {
		fAnything.put(AnythingKey.SHOW_TABLEHEADER.getKeyValue(), show);
	}
	
	/**
	 * Set the sortable flag
	 * @param sortable
	 */
	public void setSortableTableConfiguration(boolean sortable) {
		fAnything.put(AnythingKey.SORTABLE.getKeyValue(), sortable);
	}		

	/**
	 * Get the sortable flag
	 * @return returns the sortable flag
	 */
	public boolean isSortableTableConfiguration() {
		return safeGet(AnythingKey.SORTABLE).asBoolean(true);
	}		

	/**
	 * Set the show icons flag
	 * @param selection
	 */
	public void setShowIconsConfiguration(boolean selection) {
		fAnything.put(AnythingKey.SHOWICONS.getKeyValue(), selection);
	}
	
	/**
	 * Get the show icons flag
	 * @return returns the show icons flag
	 */
	public boolean isShowIconsConfiguration() {
		return safeGet(AnythingKey.SHOWICONS).asBoolean(false);
	}

	/**
	 * Sets the preferred width of a table column.
	 * 
	 * @param width
	 *            An integer specifying the preferred width. If null, no preferred width is set.
	 */	
	public void setWidthConfiguration(Integer width) {
		setOrClearProperty(AnythingKey.COLUMN_WIDTH, width);
	}
	
	public Integer getWidthConfiguration() {
		// -1 marks an absent width. A stored width of -1 therefore also reads back as null.
		int width = safeGet(AnythingKey.COLUMN_WIDTH).asInt(-1);
		return width == -1 ? null : width;
	}

	/**
	 * Set the style name.
	 * 
	 * @param style
	 *            The style name.
	 */
	public void setStyleConfiguration(String style) {
		setOrClearProperty(AnythingKey.COLUMN_STYLE, style);		
	}
	
	/**
	 * Gets the style name.	 
	 * @return	The style name.
	 */
	public String getStyleConfiguration() {
		return safeGet(AnythingKey.COLUMN_STYLE).asString(null);
	}
	
	/**
	 * @param key
	 * @return the anything at the given key or a null anything if not available
	 */
	private Anything safeGet(AnythingKey key) {
		return fAnything.safeGet(key.getKeyValue());
	}
	
	/**
	 * Sets the given value for the given key. It simply calls toString() for the given value, except if the value is null
	 * - in that case the property is cleared, eg. removed from the anything model.
	 * @param key
	 * @param value
	 */
	private void setOrClearProperty(AnythingKey key, Object value) {
		// Null removes the key. Any other value is stored as its toString(), so an enum is stored
		// by its name and an Integer as its digits.
		if (value != null) {
			fAnything.put(key.getKeyValue(), value.toString());
			setCurrentVersion();
		} else if (fAnything.isDefined(key.getKeyValue())) {
			fAnything.remove(key.getKeyValue());
		}
	}
	
	public Anything getColumns() {
		return fAnything.get(AnythingKey.COLUMNS.getKeyValue());
	}
	
	public void clearColumns() {
		fAnything.remove(AnythingKey.COLUMNS.getKeyValue());
	}
	
	public Anything getPatterns() {
		return fAnything.get(AnythingKey.PATTERNS.getKeyValue());
	}
	
	public void setPatternMode(TableTreePatternMode mode) {
		setOrClearProperty(AnythingKey.PATTERN_MODE, mode);
	}
	
	/**
	 * An unknown or missing mode string yields null rather than an error.
	 */
	public TableTreePatternMode getPatternMode() {
		String modeString = safeGet(AnythingKey.PATTERN_MODE).asString(null);
		if (modeString != null) {
			if (TableTreePatternMode.ALL.toString().equals(modeString)) {
				return TableTreePatternMode.ALL;
			} else if (TableTreePatternMode.INFO.toString().equals(modeString)) {
				return TableTreePatternMode.INFO;
			} else if (TableTreePatternMode.INSTANCE.toString().equals(modeString)) {
				return TableTreePatternMode.INSTANCE;
			} else if (TableTreePatternMode.IVYSCRIPT.toString().equals(modeString)) {
				return TableTreePatternMode.IVYSCRIPT;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public void setPatternValue(String value) {
		setOrClearProperty(AnythingKey.PATTERN_VALUE, value);
	}
	
	public String getPatternValue() {
		return safeGet(AnythingKey.PATTERN_VALUE).asString(null);
	}
	
	public ModelConfigurationProps getColumnModelConfigurationProps(int column) {
		// Wraps the column's own Anything, so setters on the returned props act on that column
		// entry.
		Anything columnProps = this.getColumns().get(column);
		return new ModelConfigurationProps(columnProps);
	}
	
	public List<ModelConfigurationProps> getColumnModelConfigurationPropsList() {
		List<ModelConfigurationProps> columns = new ArrayList<>();
		Anything columnProps = this.getColumns();
		// Null entries are skipped, so an index in the returned list can differ from the column
		// index. If column 1 is null, column 2 is at list index 1.
		for (Anything value : columnProps.elements()) {
			if (value.isNull()) {
				continue;
			}
			ModelConfigurationProps columnConfig = new ModelConfigurationProps(value);
			columns.add(columnConfig);
		}
		return columns;
	}
	
	public Anything getSafeAnythingValue(AnythingKey field) {
		// Returns null, not a null Anything, when there is no backing Anything.
		if (fAnything != null) {
			return fAnything.safeGet(field.getKeyValue());
		}
		return null;
	}	
	/**
	 * @return the internal data wrapper.
	 * @ivy.ignore
	 */
	public Anything getInternalDataToConvert(){
		// Returns the backing Anything itself; changes made to it change this configuration.
		return fAnything;
	}
	
	/**
	 * Set the showtooltip flag
	 * @param selection
	 */
	public void setShowToolTipConfiguration(boolean selection) {
		fAnything.put(AnythingKey.SHOWTOOLTIP.getKeyValue(), selection);
	}	
	
	/**
	 * Get the showtooltip flag
	 * @return returns the showtooltip flag
	 */
	public boolean isShowToolTipConfiguration() {
		return safeGet(AnythingKey.SHOWTOOLTIP).asBoolean(false);
	}	
	
	/**
	 * Returns the tooltip expression
	 * @return the tooltip expression
	 */
	public String getToolTipConfiguration() {
		return safeGet(AnythingKey.TOOLTIP).asString(null);
	}
	
	/**
	 * Sets the expression to calculate the tooltip of a column.
	 * @param text
	 */
	public void setToolTipConfiguration(String text) {
		setOrClearProperty(AnythingKey.TOOLTIP, text);
	}

	public void setDynamicTreeLoadMode(RTree.DynamicChildLoad mode)
	{
		String name = (mode != null) ? mode.name() : null;
		setOrClearProperty(AnythingKey.DYNAMIC_TREE_LOAD_MODE, name);
	}

	public RTree.DynamicChildLoad getDynamicTreeLoadMode()
	{
		String modeString = safeGet(AnythingKey.DYNAMIC_TREE_LOAD_MODE).asString(null);
		if (modeString != null)
		{
			// Unlike getPatternMode, an unknown stored name throws IllegalArgumentException from
			// valueOf.
			return RTree.DynamicChildLoad.valueOf(modeString);
		}
		return null;
	}

	/**
	 * Returns the cell widget.
	 * @return the cell widget.
	 */
	public String getCellWidget()
	{
		return safeGet(AnythingKey.CELL_WIDGET).asString(null);
	}

	/**
	 * Set the cell widget.
	 *
	 * @param text the cell widget.
	 */
	public void setCellWidget(String text)
	{
		setOrClearProperty(AnythingKey.CELL_WIDGET, text);
	}

	/**
	 * Returns the key field for a widget in a cell.
	 *
	 * @return key field.
	 */
	public String getKeyFieldConfiguration()
	{
		return safeGet(AnythingKey.KEY_FIELD).asString(null);
	}

	/**
	 * Sets the key field for a widget in a cell.
	 *
	 * @param text key field.
	 */
	public void setKeyFieldConfiguration(String text)
	{
		setOrClearProperty(AnythingKey.KEY_FIELD, text);
	}

	/**
	 * <p>
	 * The Alignment of the Header Configuration:
	 * <ul><li>default</li><li>left</li><li>center</li><li>right</li></ul> 
	 * </p>
	 *
	 */
	public static final class HeaderAlignment {
		/**
		 * These ids index HEADER_ALIGNMENT_VALUES; getValue throws ArrayIndexOutOfBoundsException
		 * outside 0 to 3.
		 */
		public static final int DEFAULT=0;
		public static final int LEFT=1;
		public static final int CENTER=2;
		public static final int RIGHT=3;
		private static final String[] HEADER_ALIGNMENT_VALUES = {"default", "left", "center", "right"};
		/**
		 * Holds no entry for "default", which has no Swing equivalent.
		 */
		private static final Map<String, Integer> SWING_HEADER_ALIGNMENT_VALUES = new HashMap<String, Integer>();

		static {
			SWING_HEADER_ALIGNMENT_VALUES.put(getValue(LEFT),SwingConstants.LEFT);
			SWING_HEADER_ALIGNMENT_VALUES.put(getValue(CENTER),SwingConstants.CENTER);
			SWING_HEADER_ALIGNMENT_VALUES.put(getValue(RIGHT),SwingConstants.RIGHT);
		}
		
		public static String[] getAllValues() {
			// Returns the internal array itself; changing it changes what isValidValue accepts.
			return HEADER_ALIGNMENT_VALUES;
		}
		
		public static String getValue(int id) {
			return HEADER_ALIGNMENT_VALUES[id];
		}
		
		public static String getDefaultValue() {
			return getValue(DEFAULT);
		}		
		
		public static boolean isDefault(String value) {
			return getDefaultValue().equals(value);
		}
		
		public static boolean isValidValue(String headerAlignment) {
			return Arrays.asList(HEADER_ALIGNMENT_VALUES).contains(headerAlignment);
		}
		
		/**
		 * @param headerAlignment A non default value, this is a precondition and not checked.
		 * @return The SwingConstants value for the alignment
		 */
		public static int getSwingConstant(String headerAlignment) {
			// "default", null and unknown values have no entry and are rejected with
			// IllegalArgumentException.
			Integer swingConstant = SWING_HEADER_ALIGNMENT_VALUES.get(headerAlignment);
			if (swingConstant == null) {
				throw new IllegalArgumentException("There is no Swing constant for " + headerAlignment);
			}
			return swingConstant;
		}
	}

}
