package ch.veltavan.ivy.ulc.server.util.paging;

public class PagerImplBam<T> implements IPagerBam<T> {

	/**
	 * The default page size, used until setPageItemNumber changes it.
	 */
	private static final int NUMBER_ITEM_PER_PAGE = 10;

	private int fPageItemNumber = NUMBER_ITEM_PER_PAGE;

	/**
	 * Null means the total is not fetched yet. Once set, it is never refreshed for this pager.
	 */
	protected Integer fTotalItem;

	protected Integer fTotalPage;

	/**
	 * @return the item number of a page that currently set
	 */
	public final int getPageItemNumber() {
		return fPageItemNumber;
	}

	/**
	 * Reset the item number for the page
	 * 
	 * @param itemNumer of a page
	 */
	public void setPageItemNumber(int itemNumer) {
		fPageItemNumber = itemNumer;
		fTotalPage = null;
	}

	/**
	 * Calculate total of items and total of pages
	 * 
	 * @param dataProvider to get total items
	 */
	protected void assignTotalItemPage(IPagerDataProviderBam<T> dataProvider) {
		// The first call computes the totals, and the first call after setPageItemNumber recounts the
		// pages. Example: 23 items at 10 per page gives ceil(2.3) = 3 pages, and 0 items still
		// gives 1 page.
		if (fTotalPage == null) {
			fTotalItem = getTotalItem(dataProvider);
			// at least one page, even without items
			fTotalPage = Math.max(1, (int) Math.ceil((float) fTotalItem / (float) getPageItemNumber()));
		}
	}

	/**
	 * Get page data from dataProvider by the given page index and return it in a page status
	 * 
	 * @param pageIndex requested page index (first page is 0)
	 * @param dataProvider data source for page data
	 */
	@Override
	public PageStatusBam<T> getPage(int pageIndex, IPagerDataProviderBam<T> dataProvider) {
		assignTotalItemPage(dataProvider);

		T pageData = null;
		int itemOffset = 0;
		int itemLimit = getPageItemNumber();

		// Fewer items than one page: the whole set is fetched from offset 0, whatever pageIndex
		// is.
		if (fTotalItem < itemLimit) {
			pageData = dataProvider.supplyPageData(0, fTotalItem);
			itemLimit = fTotalItem;
		} else {
			// The last page is trimmed. With 23 items, page index 2 gives offset 20 and limit 3,
			// which covers items 21 to 23.
			itemOffset = ((pageIndex != 0) ? (pageIndex * itemLimit) : 0);
			if (itemOffset + itemLimit > fTotalItem) {
				itemLimit = fTotalItem - itemOffset;
			}
			pageData = dataProvider.supplyPageData(itemOffset, itemLimit);
		}

		PageStatusBam<T> pageStatus = new PageStatusBam<T>(pageData);
		// With 0 items this yields itemFrom 1 and itemTo 0.
		pageStatus.setItemFrom(itemOffset + 1); // one-based
		pageStatus.setItemTo(itemOffset + itemLimit);
		pageStatus.setPageIndex(pageIndex + 1); // one-based
		pageStatus.setTotalPage(fTotalPage);
		pageStatus.setTotalItem(fTotalItem);
		return pageStatus;
	}

	/**
	 * Get the total item number from dataProvider
	 *  
	 * @return total item number
	 */
	@Override
	public int getTotalItem(IPagerDataProviderBam<T> dataProvider) {
		// Shares the cached count with assignTotalItemPage but never sets fTotalPage.
		if (fTotalItem == null) {
			fTotalItem = dataProvider.supplyTotalItem();
		}
		return fTotalItem;
	}

}
