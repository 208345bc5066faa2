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
    assertEquals("20:3", page.getPageData());
  }

  @Test
  void pageSizeChangedAfterFirstPageRecountsPages()
  {
    PagerImplBam<String> pager = new PagerImplBam<String>();
    pager.getPage(0, PROVIDER);
    pager.setPageItemNumber(5);
    assertEquals(5, pager.getPage(4, PROVIDER).getTotalPage());
  }
}
