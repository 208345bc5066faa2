package ch.veltavan.ivy.ulc.server.widgets.chart;

import ch.veltavan.ivy.ulc.server.util.paging.IPagerDataProviderBam;
import ch.veltavan.ivy.ulc.server.util.paging.NextBackSupportPagerBam;
import ch.veltavan.ivy.ulc.server.util.paging.PageStatusBam;
import ch.veltavan.ivy.ulc.server.widgets.chart.event.ChartPagingEntityBam;
import ch.veltavan.ulc.vwidget.server.common.AbstractULCComponentBam;
import ch.veltavan.ulc.vwidget.server.common.IMouseListenerBam;
import ch.veltavan.ulc.vwidget.server.common.MouseEventBam;

import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.server.chart.adapter.DatasetAdapterFactoryRegistry;
import com.solvozo.base.server.chart.adapter.ULCDatasetAdapter;
import com.solvozo.base.server.chart.model.DefaultCategoryDataset;
import com.solvozo.base.server.chart.model.ICategoryDataset;
import com.solvozo.base.server.chart.model.IDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for category based charts that show their data set page by page.
 */
@SuppressWarnings("unchecked")
public abstract class ULCVAbstractPagerChartBam<T> extends ULCVBaseJFreeChartBam {

	/**
	 * Recreated on every setDataset, which restarts paging and recounts totals. It is null until
	 * then, so uploadStateUI with paging enabled needs setDataset first.
	 */
	protected NextBackSupportPagerBam<ICategoryDataset> fPager;
	protected IPagerDataProviderBam<ICategoryDataset> fDataProvider;
	protected ICategoryDataset fFullDataSet;
	/**
	 * The full extraProps list. Each page gets the slice matching its columns.
	 */
	protected List<Object> fullProperties;

	/**
	 * Set by the first paged upload. After that, setDataset pushes the first page at once; before
	 * it, uploadStateUI does.
	 */
	private boolean fDatasetUploaded;
	/**
	 * Kept so that every new pager created by setDataset gets the same page size.
	 */
	private Integer fNumberItemPerPage;

	/**
	 * Default provider: a page is a slice of columns, and every row is kept. The total item count
	 * is the column count.
	 */
	private class DefaultPagerDataProvider implements IPagerDataProviderBam<ICategoryDataset> {

		@Override
		public ICategoryDataset supplyPageData(int offset, int limit) {
			DefaultCategoryDataset pageDataSet = new DefaultCategoryDataset();
			for (int row = 0; row < fFullDataSet.getRowCount(); row++) {
				for (int col = offset; col < offset + limit ; col++) {
					assignPageData(row, col, pageDataSet);
				}
			}
			return pageDataSet;
		}

		private void assignPageData(int row, int col, DefaultCategoryDataset pageDataSet) {
			Number value = fFullDataSet.getValue(row, col);
			// Null cells are not copied into the page dataset.
			if (value != null) {
				pageDataSet.setValue(fFullDataSet.getRowKey(row), fFullDataSet.getColumnKey(col), value);
			}
		}

		@Override
		public int supplyTotalItem() {
			int colCount = fFullDataSet.getColumnCount();
			return colCount;
		}

	}

	/**
	 * Field initializers run after the super constructor returns, so this is already true when the
	 * constructor puts chartPaginated.
	 */
	protected boolean fUsePaging = true;

	/**
	 * Create a new jfree chart with a title and category based data set, which have paging structure
	 * 
	 * @param title of the chart
	 * @param is3DChart true to use a 3D chart
	 */
	@SuppressWarnings("static-access")
	public ULCVAbstractPagerChartBam(String title, boolean is3DChart) {
		super(title, is3DChart);
		fConfigs.put("chartPaginated", fUsePaging);
		fDataProvider = new DefaultPagerDataProvider();
		// Client paging clicks arrive as chartPaging events, and the forward flag picks the
		// direction.
		addListener("chartPaging", new IMouseListenerBam<ChartPagingEntityBam>() {
			@Override
			public void mouseClicked(MouseEventBam<ChartPagingEntityBam> event) {
				if (event.getEventEntity().isMoveForwarded()) {
					nextPaging(true);
				} else {
					nextPaging(false);
				}
			}
		});
	}
	
	public void setPagingTitleColor(Color color) {
		setStateUI("pagingTitleColor", color);
	}

	/**
	 * Creates and sets the dispatcher to handle events and tasks concerning this component for the client VWidget.
	 * 
	 * @return the dispatcher
	 */
	@Override
	protected ULCProxy.ULCProxyDispatcher createDispatcher() {
		return new ULCVAbstractPagingChartDispatcher();
	}
	
	/**
	 * Gets the listener class this chart supports.
	 * 
	 * @return the IMouseListenerBam.class
	 */
	protected Class getChartPagingListenerClass() {
		return IMouseListenerBam.class;
	}

	/**
	 * Creates a new chart paging <code>MouseEventBam</code>.
	 * 
	 * @param isForwardBtnClicked
	 *            "true" for forwarded click; "false" for previous click
	 * @return a new instance of MouseEventBam
	 */
	protected MouseEventBam createChartPagingEvent(boolean isForwardBtnClicked) {
		Map<String, Object> eventProps = new HashMap<String, Object>();
		eventProps.put("value", new ChartPagingEntityBam(isForwardBtnClicked));
		return new MouseEventBam(this, eventProps);
	}

	/** Upload next page data
	 * 
	 * @param isForwarded. "true" for forwarding; "false" for previous
	 */
	protected void nextPaging(boolean isForwarded) {
		// The direction must be set before currentPage, which steps by it.
		fPager.changeDirection(isForwarded);
		PageStatusBam<ICategoryDataset> pageStatus = fPager.currentPage(fDataProvider);
		uploadPagingStatus(pageStatus);
	}

	protected void processChartPagingEvent(String eventCategory, String listenerMethodName,
			MouseEventBam event) {
		dispatchEvent(eventCategory, listenerMethodName, event);
	}

	/**
	 * Add a chart paging listener to this instance.
	 * @param listener
	 */
	public void addChartPagingListener(IMouseListenerBam<ChartPagingEntityBam> listener) {
		addListener("chartPaging", listener);
	}

	/**
	 * Remove a chart paging listener from this instance.
	 * @param actionListener
	 */
	public void removeChartPagingListener(
			IMouseListenerBam<ChartPagingEntityBam> actionListener) {
		removeListener("chartPaging", actionListener);
	}

	/** Get full data set respectively. There is no need to invoke super.getDataSet()
	 * 
	 */
	@Override
	public ICategoryDataset getDataSet() {
		return fFullDataSet;
	}

	@SuppressWarnings({ "static-access" })
	@Override
	public void setDataset(IDataset dataset) {
		fFullDataSet = (ICategoryDataset)dataset;
		fullProperties = extraProps;
		// A fresh pager resets the index to -1 and reads the totals from the new dataset.
		fPager = new NextBackSupportPagerBam<ICategoryDataset>();

		// The size must be applied before the pager first computes its totals.
		if (fNumberItemPerPage != null) {
			fPager.setPageItemNumber(fNumberItemPerPage);
		}

		// Paged when rows or columns exceed the page size. At 10 per page, 5 rows by 12 columns is
		// paged into 2 pages. 12 rows by 3 columns is also paged, but gives one page with all
		// columns.
		if (fUsePaging && ifDatasetHasLongLength()) {
			if (fDatasetUploaded) {
				PageStatusBam<ICategoryDataset> pageStatus = fPager.currentPage(fDataProvider);
				uploadPagingStatus(pageStatus);
			}
		} else {
			// This also clears fUsePaging, so later datasets stay unpaged until usePaging(true) or
			// setNumberItemPerPage.
			usePaging(false);
		}

	}

	private void assignPagePropertiesIfAny(PageStatusBam<ICategoryDataset> pageStatus) {
		if (fullProperties != null && !fullProperties.isEmpty()) {
			// itemFrom is one-based, and the end is capped at the list size. Example: the second
			// page at 10 per page takes subList(10, 20).
			extraProps  = new ArrayList<Object>(fullProperties.subList(pageStatus.getItemFrom() - 1, (pageStatus
					.getItemTo() < fullProperties.size() )? pageStatus.getItemTo() : fullProperties.size()));
		}
	}

	private boolean ifDatasetHasLongLength() {
		// Not long only when both rows and columns fit in one page.
		if (fFullDataSet.getRowCount() <= fPager.getPageItemNumber() && fFullDataSet.getColumnCount() <= fPager.getPageItemNumber()) {
			return false;
		}
		return true;
	}

	private void uploadPagingStatus(PageStatusBam<ICategoryDataset> pageStatus) {
		assignPagePropertiesIfAny(pageStatus);
		super.setDataset(pageStatus.getPageData());
		setPagingStatus(pageStatus.getPageIndex(), pageStatus.getTotalPage(), 
				pageStatus.getItemFrom(), pageStatus.getItemTo(), pageStatus.getTotalItem());
	}

	/**
	 * Sends the given dataset to the client as the paginated dataset.
	 * 
	 * @param dataset which represents the data of this pagination.
	 */
	@SuppressWarnings("static-access")
	public void setPaginatedDataset(IDataset dataset) {
		ULCDatasetAdapter datasetAdapter = (ULCDatasetAdapter)setStateUI("paginatedDataset", fDataset, DatasetAdapterFactoryRegistry.createDatasetAdapter(dataset));
		fDataset = datasetAdapter.getDataset();
	}

	/** 
	 * Indicates whether this chart uses the paging mechanism.
	 * 
	 * @param usePaging. True to page the data set; false to show the full data set.
	 */
	public void usePaging(boolean usePaging) {
		fConfigs.put("chartPaginated", usePaging);
		fUsePaging = usePaging;

		// Turning paging off restores the full dataset and properties. Turning it on does not
		// re-page until the next setDataset or upload.
		if (!fUsePaging && fFullDataSet != null) {
			extraProps = fullProperties;
			super.setDataset(fFullDataSet);
		}
	}

	/**
	 * Indicates this chart the number of items per page.
     * 
	 * @param numOfPage = expected number of item per page
	 */
	public void setNumberItemPerPage(int numOfPage) {
		fNumberItemPerPage = numOfPage;

		// An existing pager recounts its pages for the new size.
		if (fPager != null) {
			fPager.setPageItemNumber(numOfPage);
		}

		// Setting a page size always re-enables paging and sets the client's usePaging state.
		if (!fUsePaging) {
			usePaging(true);
			setStateUI("usePaging", true);
		}
	}

	/**
	 * Process page status. All of these parameters could be shown on web page during the paging.
	 * 
	 * @param currentPageNumber. Current index page
	 * @param totalPageNumber. Total pages
	 * @param itemFromNumber. Currently start item index
	 * @param itemToNumber. Currently end item index
	 * @param totalItemNumber. Total items
	 */
	public void setPagingStatus(int currentPageNumber, int totalPageNumber,
			int itemFromNumber, int itemToNumber, int totalItemNumber) {

		setCompositeStateUI("pagingStatus", new Object[] { currentPageNumber,
				totalPageNumber, itemFromNumber, itemToNumber, totalItemNumber });
	}

	@Override
	protected void uploadStateUI() {
		if (fUsePaging) {
			// Every call advances the pager one step in the current direction. The first call
			// lands on page 0.
			fDatasetUploaded = true;
			PageStatusBam<ICategoryDataset> pageStatus = fPager.currentPage(fDataProvider);
			setPagingStatus(pageStatus.getPageIndex(), pageStatus.getTotalPage(), 
					pageStatus.getItemFrom(), pageStatus.getItemTo(), pageStatus.getTotalItem());
			fDataset = pageStatus.getPageData();
			assignPagePropertiesIfAny(pageStatus);
		}
		super.uploadStateUI();
	}

	/** 
	 * Sets the provider that supplies the paging data; by default the data comes from the full data set.
	 * @param dataProvider the paging data provider
	 */
	public void setDataProvider(IPagerDataProviderBam<ICategoryDataset> dataProvider) {
		// The current pager keeps totals counted from the old provider until setDataset creates a
		// new one.
		fDataProvider = dataProvider;
	}

	/**
	 * Exposes the chart paging hooks to the client event dispatch.
	 */
	protected class ULCVAbstractPagingChartDispatcher extends AbstractULCComponentBam.ULCVAbstractDispatcher {
		protected ULCVAbstractPagingChartDispatcher() {
			super();
		}

		public final Class getChartPagingListenerClass() {
			return ULCVAbstractPagerChartBam.this.getChartPagingListenerClass();
		}

		public final MouseEventBam createChartPagingEvent(boolean isForwardBtnClicked) {
			return ULCVAbstractPagerChartBam.this.createChartPagingEvent(isForwardBtnClicked);
		}

		public final void processChartPagingEvent(String eventCategory, String listenerMethodName,
				MouseEventBam event) {
			ULCVAbstractPagerChartBam.this.processChartPagingEvent(eventCategory, listenerMethodName, event);
		}
	}
}
