/*
 * Describes an element's type for the inscription editor: a simple class name as id, a third-party
 * implementation id, labels, description, icon and help URL. of uses the element's TypeInfo when
 * one exists. Otherwise a process gets a kind-specific process class name, its own name, its
 * kind's process name and the process help URL. Any other element gets only the InterfaceType
 * simple name, with every other field null.
 */
package ch.veltavan.ivy.inscription.lsp.element;

import ch.veltavan.ivy.inscription.lsp.server.InscriptionHelper;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.CallableSubProcess;
import ch.veltavan.ivy.process.model.HtmlDialogProcess;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.type.InterfaceType;
import ch.veltavan.ivy.process.model.type.TypeInfo;
import ch.veltavan.ivy.process.schema.element.ElementTypes;

import io.github.axonivy.json.schema.annotations.CustomType;

import java.util.Optional;

import javax.validation.constraints.Null;

public record InscriptionType(@CustomType(ElementTypes.class) String id,
    @Null String impl, String label, String shortLabel, String description, String iconId, String helpUrl)
{
  /**
   * All seven components are empty strings, not nulls.
   */
  public static InscriptionType UNKNOWN = new InscriptionType("", "", "", "", "", "", "");

  public static InscriptionType of(BaseElement element)
  {
    var info = TypeInfo.ofElement(element);
    if (info == null)
    {
      var procType = processType(element);
      if (procType.isPresent())
      {
        return new InscriptionType(procType.get().getSimpleName(), null, element.getName(),
                element.getRootProcess().getKind().getProcessName(), element.getDescription(), null, InscriptionHelper.getProcessHelpUrl());
      }
      return new InscriptionType(InterfaceType.of(element).getSimpleName(),null,null,null,null,null,null);
    }
    return new InscriptionType(info.elementClass().getSimpleName(),
            getThirdpartyImpl(element),
            info.label(),
            info.shortLabel(),
            info.description(),
            info.iconId(),
            InscriptionHelper.processElementPath(info.helpId()));
  }

  private static Optional<Class<? extends ch.veltavan.ivy.process.model.Process>> processType(BaseElement element)
  {
    if (element instanceof ch.veltavan.ivy.process.model.Process process)
    {
      // Web service, callable sub and HTML dialog kinds get their own classes; every other kind
      // falls back to the general Process class, giving the id "Process".
      return Optional.of(switch (process.getKind())
      {
        case WEB_SERVICE -> WebserviceProcess.class;
        case CALLABLE_SUB -> CallableSubProcess.class;
        case HTML_DIALOG -> HtmlDialogProcess.class;
        default -> ch.veltavan.ivy.process.model.Process.class;
      });
    }
    return Optional.empty();
  }

  private static String getThirdpartyImpl(BaseElement element)
  {
    if (element instanceof ThirdPartyElement ext)
    {
      return ext.getThirdPartyId();
    }
    return null;
  }

  /**
   * Overridden only so the accessor carries the same annotations as the record component.
   */
  @CustomType(ElementTypes.class)
  @Override
  public String id()
  {
    return id;
  }

  @Null
  @Override
  public String impl()
  {
    return impl;
  }
}
