package ch.veltavan.ivy.ulc.server.util.paging;

/**
 * Pager that cuts a provider's items into zero-based pages and wraps each page in a PageStatusBam.
 */
public interface IPagerBam<T> {

	/**
	 * Get page data from dataProvider by the given page index and return it in a page status
	 * 
	 * @param pageIndex requested page index (first page is 0)
	 * @param dataProvider data source for page data
	 */
    public PageStatusBam<T> getPage(int pageIndex, IPagerDataProviderBam<T> dataProvider);

    /**
     * Get the total item number from dataProvider
     *  
     * @return total item number
     */
    public int getTotalItem(IPagerDataProviderBam<T> dataProvider);

}
