/*
 * Names embedded end elements. The static step sets the fixed name "out". The dynamic step
 * replaces it with the next name that a unique-name service derives from "out" for the given
 * element.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.end;

import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;

public class EmbeddedEndRule extends DefaultInscriptionService.TypedDefaultValueRule<EmbeddedEnd>
{
  /**
   * Base name shared by the static default and the unique-name lookup.
   */
  private static final String OUT = "out";
  
  public EmbeddedEndRule()
  {
    super(EmbeddedEnd.class);    
  }

  @Override
  public void setStaticDefaults(EmbeddedEnd end)
  {
    end.setName(OUT);
  }

  @Override
  public void setDynamicDefaults(EmbeddedEnd end)
  {
    setUniqueName(end);
  }
  
  private static void setUniqueName(EmbeddedEnd newEnd)
  {
    String nextName = new UniqueNameService<>(newEnd).getNextName(OUT);
    newEnd.setName(nextName);
  }
}
