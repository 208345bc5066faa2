/*
 * Checks both pagers against a fixed provider that reports 23 items and returns the offset and
 * limit it is asked for, so each page's data shows which slice was requested.
 */
package ch.veltavan.ivy.ulc.server.util.paging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PagerImplBamTest
{
  private static final IPagerDataProviderBam<String> PROVIDER = new IPagerDataProviderBam<String>()
  {
    @Override
    public String supplyPageData(int offset, int limit)
    {
      return offset + ":" + limit;
    }

    @Override
    public int supplyTotalItem()
    {
      return 23;
    }
  };

  @Test
  void pageAfterTotalItemCountsPages()
  {
    PagerImplBam<String> pager = new PagerImplBam<String>();
    assertEquals(23, pager.getTotalItem(PROVIDER));
    PageStatusBam<String> page = pager.getPage(2, PROVIDER);
    assertEquals(3, page.getTotalPage());
    // The expected values mean 10 items per page: 23 items give pages 0 to 2, and page 2 starts at
    // offset 20 with 3 items left.
    assertEquals("20:3", page.getPageData());
  }

  @Test
  void pageSizeChangedAfterFirstPageRecountsPages()
  {
    NextBackSupportPagerBam<String> pager = new NextBackSupportPagerBam<String>();
    pager.setPageItemNumber(5);
    for (int page = 0; page < 5; page++)
    {
      pager.currentPage(PROVIDER);
    }
    pager.setPageItemNumber(10);
    PageStatusBam<String> page = pager.currentPage(PROVIDER);
    assertEquals(3, page.getTotalPage());
    // After five reads at size 5, switching to size 10 must land on the last of 3 pages, at offset
    // 20 with 3 items.
    assertEquals("20:3", page.getPageData());
  }
}
