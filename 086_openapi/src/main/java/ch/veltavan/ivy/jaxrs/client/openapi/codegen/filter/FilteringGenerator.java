package ch.veltavan.ivy.jaxrs.client.openapi.codegen.filter;

import io.swagger.codegen.v3.DefaultGenerator;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Code generator that passes every file it writes through its filters first, in their order.
 */
public class FilteringGenerator extends DefaultGenerator
{
  /**
   * Sees, and may change, the content of each generated file before it is written.
   */
  public interface Filter
  {
    /**
     * @param filename path of the file that is written
     * @param content the generated content
     * @return the content to write
     */
    String apply(String filename, String content);
  }

  private final List<Filter> filters;

  public FilteringGenerator(Filter... filters)
  {
    this.filters = List.of(filters);
  }

  @Override
  public File writeToFile(String filename, String contents) throws IOException
  {
    String filtered = contents;
    for (Filter filter : filters)
    {
      filtered = filter.apply(filename, filtered);
    }
    return super.writeToFile(filename, filtered);
  }
}
