/*
 * Serves one page of a counted, offset-addressable collection as a JAX-RS response. response
 * validates pageSize, asks the count supplier for the total, derives the last page and validates
 * page. It then sets a Link header with navigation URIs and a total-size header, and builds the
 * entity by reading one slice from the data provider and mapping each item. headResponse reports
 * only the total. Instances come from the constructor or from create() and the fluent Builder.
 */
package ch.veltavan.ivy.engine.rest.service.paging;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;

public class Paginator<D, B> {

  public static final String PAGE = "page";
  public static final String PAGE_DEFAULT = "1";
  public static final String PAGE_SIZE = "pageSize";
  public static final String PAGE_SIZE_DEFAULT = "100";
  public static final String LINK = "link";
  public static final String TOTAL_SIZE = "total-size";

  public static final String PAGE_DESCRIPTION = "Page number 1..n";
  public static final String LINK_DESCRIPTION = "Links to the first, last, prev, and next page";
  public static final String INVALID_REQUEST_DESCRIPTION = "If page or pageSize contains invalid values";

  private final LongSupplier countProvider;
  private final OffsetBasedDataProvider<D> dataProvider;
  private final Function<D, B> mapper;

  public Paginator(LongSupplier countProvider, OffsetBasedDataProvider<D> dataProvider, Function<D, B> mapper) {
    this.countProvider = countProvider;
    this.dataProvider = dataProvider;
    this.mapper = mapper;
  }

  public ResponseBuilder response(UriInfo uriInfo, int page, int pageSize) {
    // Must run before lastPage, which divides by pageSize; a size of 0 would otherwise fail with
    // an ArithmeticException instead of a 400 response.
    checkPageSizeParameter(pageSize);
    long count = countProvider.getAsLong();
    int lastPage = lastPage(count, pageSize);
    // The upper bound depends on the count, so this check has to follow the count lookup.
    checkPageParameter(page, lastPage);

    ResponseBuilder rb = Response.status(Status.OK);
    var link = new Link(uriInfo, page, pageSize, lastPage);
    link.setHeader(rb);
    rb.header(TOTAL_SIZE, count);
    // The data is read last, after both checks have passed, so invalid requests never reach the
    // data provider.
    entity(page, pageSize, rb);
    return rb;
  }

  /**
   * Same total-size header as response, but with no paging checks, no Link header and no data
   * read.
   */
  public ResponseBuilder headResponse() {
    long count = countProvider.getAsLong();
    ResponseBuilder rb = Response.status(Status.OK);
    rb.header(TOTAL_SIZE, count);
    return rb;
  }

  private void checkPageSizeParameter(int pageSize) {
    if (pageSize < 1) {
      throw new BadRequestException("Query parameter pageSize must be 1 or higher");
    }
  }

  private void checkPageParameter(int page, int lastPage) {
    if (page < 1) {
      throw new BadRequestException("Query parameter page must be 1 or higher");
    }
    if (page > lastPage) {
      throw new BadRequestException("Query parameter page must be " + lastPage + " or lower");
    }
  }

  private int lastPage(long count, int pageSize) {
    // The cast applies to count - 1 before the division. This is a ceiling of count / pageSize
    // with at least one page: count 250 and size 100 give 249/100+1 = 3, and count 200 gives 2.
    // Count 0 gives -1/100 = 0 in Java, so the result is 1, which lets page 1 of an empty
    // collection succeed.
    return (int) (count - 1) / pageSize + 1;
  }

  private void entity(int page, int pageSize, ResponseBuilder rb) {
    // Zero-based offset: page 3 with size 100 starts at 200.
    int startIndex = (page - 1) * pageSize;
    List<D> data = dataProvider.read(startIndex, pageSize);
    List<B> body = data.stream().map(mapper).toList();
    rb.entity(body);
  }

  /**
   * Builds the Link header value from the request's absolute path and the validated page numbers.
   */
  private static final class Link {

    private final UriInfo uriInfo;
    private final int page;
    private final int pageSize;
    private final int lastPage;

    public Link(UriInfo info, int page, int pageSize, int lastPage) {
      this.uriInfo = info;
      this.page = page;
      this.pageSize = pageSize;
      this.lastPage = lastPage;
    }

    public void setHeader(ResponseBuilder rb) {
      rb.header(LINK, create());
    }

    private String create() {
      var links = new ArrayList<String>();
      links.add(createPrevious());
      links.add(createNext());
      links.add(createFirst());
      links.add(createLast());
      // The order is prev, next, first, last, and missing links are dropped. Page 1 of 3 yields
      // next, first, last. Page 3 of 3 yields prev, first, last. A single page yields only first
      // and last, both pointing to page 1.
      return links.stream().filter(Objects::nonNull).collect(Collectors.joining(", "));
    }

    private String createPrevious() {
      if (this.page > 1) {
        URI uri = createUriBuilder()
                .queryParam(PAGE, this.page - 1)
                .queryParam(PAGE_SIZE, this.pageSize)
                .build();
        return create(uri, "prev");
      }
      return null;
    }

    private String createNext() {
      if (this.page < this.lastPage) {
        URI uri = createUriBuilder()
                .queryParam(PAGE, this.page + 1)
                .queryParam(PAGE_SIZE, this.pageSize)
                .build();
        return create(uri, "next");
      }
      return null;
    }

    private String createFirst() {
      URI uri = createUriBuilder()
              .queryParam(PAGE, 1)
              .queryParam(PAGE_SIZE, this.pageSize)
              .build();
      return create(uri, "first");
    }

    private String createLast() {
      URI uri = createUriBuilder()
              .queryParam(PAGE, this.lastPage)
              .queryParam(PAGE_SIZE, this.pageSize)
              .build();
      return create(uri, "last");
    }

    private String create(URI uri, String rel) {
      // Produces the form <uri>; rel="next", where toASCIIString percent-encodes any non-ASCII
      // characters.
      return "<" + uri.toASCIIString() + ">; rel=\"" + rel + "\"";
    }

    private UriBuilder createUriBuilder() {
      // The absolute path carries no query string, so other query parameters of the request are
      // not repeated in the links; only page and pageSize are added.
      return this.uriInfo.getAbsolutePathBuilder();
    }
  }

  public static <D, B> Builder<D, B> create() {
    return new Builder<>();
  }

  /**
   * Each setter stores its value and returns this; toPaginator passes whatever is set, with null
   * for any field left unset.
   */
  public static class Builder<D,B> {

    private LongSupplier countProvider;
    private OffsetBasedDataProvider<D> dataProvider;
    private Function<D, B> mapper;

    public Builder<D, B> countProvider(LongSupplier countProvider) {
      this.countProvider = countProvider;
      return this;
    }

    public Builder<D, B> offsetBasedDataProvider(OffsetBasedDataProvider<D> dataProvider) {
      this.dataProvider = dataProvider;
      return this;
    }

    public Builder<D, B> map(Function<D, B> mapper) {
      this.mapper = mapper;
      return this;
    }

    public Paginator<D, B> toPaginator() {
      return new Paginator<>(countProvider, dataProvider, mapper);
    }
  }

  /**
   * Called once per response with the zero-based offset and the page size; the returned items are
   * mapped in order to form the body.
   */
  public interface OffsetBasedDataProvider<T> {
    List<T> read(int startIndex, int size);
  }
}
