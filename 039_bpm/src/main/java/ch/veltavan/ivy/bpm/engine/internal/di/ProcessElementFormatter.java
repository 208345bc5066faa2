/*
 * Writes a ProcessElement value's id into the builder; a value of any other type fails the cast.
 */
package ch.veltavan.ivy.bpm.engine.internal.di;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.util.threadcontext.IIvyThreadLocalFormatter;

class ProcessElementFormatter implements IIvyThreadLocalFormatter
{
  @Override
  public void format(Object value, StringBuilder builder)
  {
    builder.append(((ProcessElement)value).getId());
  }
}
