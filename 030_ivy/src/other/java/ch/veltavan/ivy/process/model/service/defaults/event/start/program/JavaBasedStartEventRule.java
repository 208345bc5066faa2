/*
 * Gives a new Java based start event the role Everybody and a link name that is unique among its
 * siblings. The link name is formed as eventLink, then an index postfix, then .ivp.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start.program;

import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.model.service.UniqueNameService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JavaBasedStartEventRule extends DefaultInscriptionService.TypedDefaultValueRule<JavaBasedStartEvent>
{
  private static final String DEFAULT_SIGNATURE_NAME = "eventLink";
  private static final String IVP = ".ivp";

  public JavaBasedStartEventRule()
  {
    super(JavaBasedStartEvent.class);
  }

  @Override
  public void setDefault(JavaBasedStartEvent start)
  {
    start.setRequiredPermissions(start.getRequiredPermissions().setRole("Everybody"));
    setUniqueName(start);
  }

  public static void setUniqueName(JavaBasedStartEvent myself)
  {
    myself.setLinkName(getNextUniqueName(myself));
  }

  private static String getNextUniqueName(JavaBasedStartEvent myself)
  {
    List<JavaBasedStartEvent> siblings = UniqueNameService.getSiblings(myself);
    // Sibling link names are compared without the .ivp ending, so the index is counted on the bare
    // eventLink base; a postfix of 2 gives eventLink2.ivp.
    String postfix = UniqueNameService.calcNextIndex(e -> linkNoIvp(e), siblings, DEFAULT_SIGNATURE_NAME);
    String newLink = DEFAULT_SIGNATURE_NAME + postfix + IVP;
    return newLink;
  }

  private static String linkNoIvp(JavaBasedStartEvent e)
  {
    // removeEnd leaves names that lack .ivp unchanged and returns null for a null link name.
    return StringUtils.removeEnd(e.getLinkName(), IVP);
  }

}
