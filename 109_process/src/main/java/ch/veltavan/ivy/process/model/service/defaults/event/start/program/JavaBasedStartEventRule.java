/*
 * Gives Java-based start events their defaults. Access is anonymous, with a default ignorable
 * exception config for IVY_SECURITY_FORBIDDEN, and the link name is "eventLink.ivp". The dynamic
 * pass replaces that link name with a unique one: uniqueness is checked on link names with the
 * ".ivp" postfix removed, and the postfix is then appended again.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start.program;

import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.function.Function;

public class JavaBasedStartEventRule extends DefaultInscriptionService.TypedDefaultValueRule<JavaBasedStartEvent>
{
	private static final String DEFAULT_SIGNATURE_NAME = "eventLink";
  private static final String IVP = ".ivp";
  /**
   * Reads an event's link name through removePostfix with ".ivp", so names are compared on their
   * base. For example, "eventLink.ivp" is compared as "eventLink".
   */
  public static final Function<JavaBasedStartEvent, String> LINK_NAME = UniqueNameService.removePostfix(JavaBasedStartEvent::getLinkName, IVP);
  
	public JavaBasedStartEventRule()
	{
	  super(JavaBasedStartEvent.class);
	}
	
	@Override
	public void setStaticDefaults(JavaBasedStartEvent myself)
	{
	  StartAccessPermissions permissions = StartAccessPermissions.create()
  	    .anonymous()
  	    .exception(IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_SECURITY_FORBIDDEN))
  	    .toPermissions();
  	myself.setRequiredPermissions(permissions);
    myself.setLinkName(DEFAULT_SIGNATURE_NAME + IVP);
	}
	
	@Override
	public void setDynamicDefaults(JavaBasedStartEvent myself)
	{
    setUniqueLinkName(myself);
	}

  public static void setUniqueLinkName(JavaBasedStartEvent myself)
  {
    myself.setLinkName(getNextUniqueLinkName(myself));
  }

  /**
   * Builds a UniqueNameService configured with LINK_NAME and the JavaBasedStartEvent class and
   * asks it for the next name built on "eventLink". It then appends ".ivp", so the stored link
   * name carries the postfix.
   */
  private static String getNextUniqueLinkName(JavaBasedStartEvent myself)
  {
    UniqueNameService<JavaBasedStartEvent> service = new UniqueNameService<>(myself, LINK_NAME, JavaBasedStartEvent.class);
    return service.getNextName(DEFAULT_SIGNATURE_NAME) + IVP;
  }
}
