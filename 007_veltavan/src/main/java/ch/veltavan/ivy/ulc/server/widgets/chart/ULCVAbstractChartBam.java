package ch.veltavan.ivy.ulc.server.widgets.chart;

import ch.veltavan.ulc.common.widgets.ChartThemeTypeBam;
import ch.veltavan.ulc.common.widgets.ChartTypeExBam;
import ch.veltavan.ulc.vwidget.server.common.AbstractULCComponentBam;
import ch.veltavan.solvozo.UlcMacroExpandAspect;

import com.solvozo.base.application.util.Font;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class of Business additional methods for ULCVAbstractChart classes
 */
public abstract class ULCVAbstractChartBam extends AbstractULCComponentBam {
	private static final long serialVersionUID = 1L;

	/**
	 * This map is sent to the client as the single createStateUI argument in uploadStateUI.
	 * Entries put after that upload are not re-sent here.
	 */
	protected Map<String, Object> fConfigs;

	protected boolean fIs3DChart;

	protected String title;

	public ULCVAbstractChartBam(){
		this(false);
	}

	public ULCVAbstractChartBam(boolean is3DChart) {
		fIs3DChart = is3DChart;
		fConfigs = new HashMap<String, Object>();
		// Every chart starts with the dark blue theme until setChartTheme replaces it.
		fConfigs.put("chartTheme", ChartThemeTypeBam.DARK_BLUE_THEME.toString());
	}

	/**
	 * @return chart title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Kind of chart theme to show
	 * 
	 * @param chartTheme to be set
	 */
	public void setChartTheme(ChartThemeTypeBam chartTheme) {
		// A null theme keeps the key with a null value.
		fConfigs.put("chartTheme", chartTheme != null ? chartTheme.toString() : null);
	}
	
	/**
	 * Set chart config, usually set before createStateUI 
	 * 
	 * @param key specified for the config
	 * @param value specified for the config
	 */
	protected void setConfig(String key, Object value){
		fConfigs.put(key, value);
	}

	/**
	 * Indicate that the chart can be 3D chart.
	 * 
	 * @param true to use 3D chart; false to use 2D chart
	 */
	public void use3DChart(boolean is3DChart) {
		fIs3DChart = is3DChart;
	}

	/**
	 * @return the corresponding type of chart, implemented by each subclass
	 */
	protected abstract ChartTypeExBam submitType(boolean is3D);

	/**
	 * Sets the title font for charts.
	 * @param the new font to set
	 */
	public void setTitleFont(Font font) {
		setStateUI("titleFont", font);
	}
	
	/**
	 * Adds a subordinate title to the chart.
	 * 
	 * @param the subtitle to be displayed below the title
	 */
	public void addSubtitle(String title){
		// The subtitle text passes through UlcMacroExpandAspect's macroExpand before the client
		// call.
		doAddSubtitle(this, (String) UlcMacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_solvozo_UlcMacroExpandAspect$ch_veltavan_solvozo_UlcMacroExpandAspect$macroExpand(UlcMacroExpandAspect.aspectOf(), title));
	}

	@Override
	protected void uploadStateUI() {
		// The chart type is taken from the 3D flag at upload time, so use3DChart only counts if
		// called before the upload. It must be in fConfigs before createStateUI sends the map.
		fConfigs.put("chartType", submitType(fIs3DChart).toString());
		super.uploadStateUI();
		// Runs after super.uploadStateUI and sends the map built by preparedParams.
		createStateUI(preparedParams());
	}

	protected Object[] preparedParams() {
		return new Object[] { fConfigs };
	}

	protected String typeString() {
		return "ch.veltavan.ivy.ulc.client.widgets.chart.UIVAbstractChart";
	}

	private static final void doAddSubtitle(ULCVAbstractChartBam chart, String title) {
		chart.invokeUI("addSubtitle", new Object[] { title });
	}


}
