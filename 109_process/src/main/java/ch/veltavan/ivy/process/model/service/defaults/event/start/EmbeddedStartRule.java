/*
 * Names embedded start elements. The static step sets the fixed name "in". The dynamic step
 * replaces it with the next name that a unique-name service derives from "in" for the given
 * element.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start;

import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;

public class EmbeddedStartRule extends DefaultInscriptionService.TypedDefaultValueRule<EmbeddedStart>
{
  /**
   * Base name shared by the static default and the unique-name lookup.
   */
  private static final String IN = "in";

  public EmbeddedStartRule()
  {
    super(EmbeddedStart.class);
  }

  @Override
  public void setStaticDefaults(EmbeddedStart start)
  {
    start.setName(IN);
  }

  @Override
  public void setDynamicDefaults(EmbeddedStart start)
  {
    setUniqueName(start);
  }

  private static void setUniqueName(EmbeddedStart newStart)
  {
    String nextName = new UniqueNameService<>(newStart).getNextName(IN);
    newStart.setName(nextName);
  }
}
