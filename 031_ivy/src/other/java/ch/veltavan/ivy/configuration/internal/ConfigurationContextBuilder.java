/*
 * Collects property sources and filters through chained calls and turns them into a
 * ConfigurationContext. Sources keep the order they were added in, while build sorts the filters
 * by their class's Priority annotation value, lowest first, with unannotated filters last.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.filter.PropertyFilter;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Priority;

public class ConfigurationContextBuilder
{
  private static class LowestPrioFirst implements Comparator<PropertyFilter>
  {
    @Override
    public int compare(PropertyFilter f1, PropertyFilter f2)
    {
      return Integer.compare(getPriority(f1), getPriority(f2));
    }

    private static int getPriority(PropertyFilter filter)
    {
      // Only an annotation declared directly on the filter's own class counts; one inherited from
      // a superclass is not seen here.
      var priority = filter.getClass().getDeclaredAnnotation(Priority.class);
      if (priority == null)
      {
        // Unannotated filters sort after every annotated one; for example, priorities 5, none and
        // 1 end up ordered 1, 5, none.
        return Integer.MAX_VALUE;
      }
      return priority.value();
    }

  }
  private final List<PropertySource> sources = new ArrayList<>();
  private final List<PropertyFilter> filters = new ArrayList<>();
  
  public ConfigurationContextBuilder source(PropertySource source)
  {
    sources.add(source);
    return this;
  }

  public ConfigurationContextBuilder sources(List<PropertySource> sources)
  {
    this.sources.addAll(sources);
    return this;
  }

  public ConfigurationContextBuilder filter(PropertyFilter filter)
  {
    this.filters.add(filter);
    return this;
  }

  public ConfigurationContext build()
  {
    // Sorts the builder's own list in place; Collections.sort is stable, so filters with equal
    // priority keep the order they were added in.
    Collections.sort(filters, new LowestPrioFirst());
    return new ConfigurationContext(sources, filters);
  }
}
