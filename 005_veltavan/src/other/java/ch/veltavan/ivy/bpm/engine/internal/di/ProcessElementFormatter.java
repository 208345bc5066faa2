/*
 * Formats a thread-local value as its element's ID; values that are not ProcessElement fail the
 * cast.
 */
package ch.veltavan.ivy.bpm.engine.internal.di;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.util.threadcontext.IIvyThreadLocalFormatter;

class ProcessElementFormatter implements IIvyThreadLocalFormatter
{

  @Override
  public void format(Object value, StringBuilder builder)
  {
    builder.append(((ProcessElement) value).getId());
  }

}
