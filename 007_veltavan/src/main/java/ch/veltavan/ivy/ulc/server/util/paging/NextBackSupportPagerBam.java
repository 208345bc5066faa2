package ch.veltavan.ivy.ulc.server.util.paging;

/**
 * This class provides the mechanism to page forward and back.
 */
public class NextBackSupportPagerBam<T> extends PagerImplBam<T> {

	/**
	 * The first hasNextPage call always answers true and clears this flag. That lets the first
	 * forward step move the index from -1 to page 0.
	 */
	private boolean fFirstLoad = true;
	private boolean fDirection = true;
	/**
	 * This starts at -1, so the first forward currentPage lands on index 0.
	 */
	private int fPageIndex = -1;

	/**
	 * From the page index and total page, we know the page forward is available or not
	 * 
	 * @return forward page is available or not
	 */
	public boolean hasNextPage() {
		// This call has a side effect, so calling it from outside uses up the first-load answer.
		if (fFirstLoad) {
			fFirstLoad = false;
			return true;
		}

		if (fPageIndex + 1 < fTotalPage) {
			return true;
		}
		return false;
	}

	/**
	 * From the page index, we know the page back is available or not
	 * 
	 * @return back page is available or not
	 */
	public boolean hasPreviousPage() {
		if (fPageIndex != 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return current page direction
	 */
	public boolean getDirection() {
		return fDirection;
	}

	/**
	 * Set current page direction
	 * 
	 * @param direction current page direction
	 */
	public void changeDirection(boolean direction) {
		fDirection = direction;
	}

	/**
	 * Calls to get current chart page data
	 * 
	 * @param dataProvider to the data
	 * @return a page object that includes all paging indexes
	 */
	public PageStatusBam<T> currentPage(IPagerDataProviderBam<T> dataProvider) {
		// Totals must be assigned first, because hasNextPage unboxes fTotalPage. After a page size
		// change the index stays within the recounted pages.
		assignTotalItemPage(dataProvider);
		fPageIndex = Math.min(fPageIndex, fTotalPage - 1);
		if (fDirection) {
			if (hasNextPage()) {
				fPageIndex = fPageIndex + 1;
			}
		} else {
			if (hasPreviousPage()) {
				fPageIndex = fPageIndex - 1;
			}
		}
		// Passes the zero-based index; the returned status holds it one-based.
		return super.getPage(fPageIndex, dataProvider);
	}


}
