package ch.veltavan.ivy.ulc.server.util.paging;

/**
 * Source of paged data. PagerImplBam asks for the total once and then for slices by offset and
 * limit.
 */
public interface IPagerDataProviderBam<T> {

	/**
	 * Get the page data starting at offset
	 * 
	 * @param offset index of the first item of the page
	 * @param limit number of items to return 
	 * @return the data of the page
	 */
    public T supplyPageData(int offset, int limit);

    /**
     * Get total items number to show total pages and skip through pages
     * 
     * @return number of items of the full data set
     */
    public int supplyTotalItem();
    
}
