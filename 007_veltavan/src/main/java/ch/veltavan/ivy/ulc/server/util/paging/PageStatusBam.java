package ch.veltavan.ivy.ulc.server.util.paging;

/**
 * Value holder for one page. PagerImplBam fills the item range and page index one-based, and the
 * total page count is at least 1.
 */
public class PageStatusBam<T> {

	private T fPageData;
	private int fTotalItem;
	private int fItemFrom;
	private int fItemTo;
	private int fPageIndex;
	private int fTotalPage;

	/**
	 * Only the page data is set here; the numbers stay 0 until their setters run.
	 */
	public PageStatusBam(T pageData) {
		fPageData = pageData;
	}

	/**
	 * @return total data items
	 */
	public int getTotalItem() {
		return fTotalItem;
	}

	public void setTotalItem(int totalItem) {
		fTotalItem = totalItem;
	}

	/**
	 * @return total page
	 */
	public int getTotalPage() {
		return fTotalPage;
	}

	public void setTotalPage(int totalPage) {
		fTotalPage = totalPage;
	}
	

	/**
	 * @return data of the concret page
	 */
	public T getPageData() {
		return fPageData;
	}
	
	/**
	 * 
	 * @return current start item index
	 */
	public int getItemFrom() {
		return fItemFrom;
	}

	public void setItemFrom(int itemFrom) {
		fItemFrom = itemFrom;
	}

	/**
	 * 
	 * @return current end item index
	 */
	public int getItemTo() {
		return fItemTo;
	}

	public void setItemTo(int itemTo) {
		fItemTo = itemTo;
	}
	
	

	/**
	 * @return current page index
	 */
	public int getPageIndex() {
		return fPageIndex;
	}

	public void setPageIndex(int pageIndex) {
		fPageIndex = pageIndex;
	}
	

}
