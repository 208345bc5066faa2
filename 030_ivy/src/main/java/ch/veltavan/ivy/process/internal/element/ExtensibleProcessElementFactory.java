/*
 * Builds, in memory, the text of a module that defines extension process elements, and records
 * which process kinds each element may be used in. Each declare method checks its name, icon id
 * and bean class, formats a lazily loaded template for that element kind, appends the result to a
 * shared buffer and stores the element's process kinds. The buffer is created with a header on the
 * first declaration only. openExtensibleProcessElementsExtensionModule hands the text out as a
 * stream. registerProcessKinds looks each declared name up as a class in a ComponentModule and
 * throws if one is absent.
 */
package ch.veltavan.ivy.process.internal.element;

import ch.veltavan.api.API;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.PermittedElementTypes;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.process.element.IExtensibleProcessElementFactory;
import ch.veltavan.ivy.process.model.type.registry.TypeInfoRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ExtensibleProcessElementFactory implements IExtensibleProcessElementFactory
{
  /**
   * First whitespace-separated token of the constructor's name; it is written twice into the
   * module header.
   */
  private String fExtensionName;
  /**
   * Module text under construction; it stays null until the first declaration, and
   * openExtensibleProcessElementsExtensionModule reports that case as null.
   */
  private StringBuilder fModule;
  private String fIntermediateEventTemplate;
  private String fStartEventTemplate;
  private String fProgramInterfaceTemplate;
  /**
   * Element name to the process kinds it is permitted in; declaring a name again replaces its
   * kinds, while both template texts stay in the buffer.
   */
  private final Map<String, ProcessKind[]> processKindMapping = new HashMap<>();
  private String fProgramUserInterfaceTemplate;
  private String fCallAndWaitTemplate;

  public ExtensibleProcessElementFactory(String name)
  {
    API.checkNotNull(name, "Name");
    // Trimming comes first because splitting on whitespace with a leading blank would make the
    // first token empty; e.g. "  MyExt extras " becomes "MyExt".
    name = name.trim();
    API.checkNotEmpty(name, "Name");
    fExtensionName = name.split("\\s")[0];
  }

  /**
   * Guarded by the null buffer so the header is written once; for extension "MyExt" it is a
   * bracketed description line naming MyExt, then the line "MyExt 1.0 'Basic components' 3.10
   * #module".
   */
  private void ensureHeader()
  {
    if (fModule == null)
    {
      fModule = new StringBuilder(10000);
      fModule.append("[Extensible process element defintion module for ");
      fModule.append(fExtensionName);
      fModule.append("]");
      fModule.append("\n");
      fModule.append(fExtensionName);
      fModule.append(" 1.0 'Basic components' 3.10 #module");
      fModule.append("\n");
    }
  }

  @Override
  public void declareIntermediateEventProcessElement(String name,
          String eventBeanClass,
          String iconId,
          ProcessKind... forProcessKinds)
  {
    CommonFormats.JAVA_IDENTIFIER.check(name);
    CommonFormats.JAVA_IDENTIFIER.check(iconId);
    CommonFormats.JAVA_CLASSNAME_STRICT.check(eventBeanClass);

    // Fourth template argument {3}; e.g. name "MailStep" gives "mailStep", beside {0} name, {1}
    // bean class and {2} icon id.
    String prototype = StringUtils.uncapitalize(name);
    // The template is fetched before ensureHeader, so a failed resource load throws without
    // creating the buffer or writing a header.
    String template = getIntermediateEventTemplate();
    ensureHeader();
    fModule.append(MessageFormat.format(template, name, eventBeanClass, iconId, prototype));
    addMapping(name, forProcessKinds);
  }

  private String getIntermediateEventTemplate()
  {
    if (fIntermediateEventTemplate == null)
    {
      fIntermediateEventTemplate = loadIntermediateEventTemplate();
    }
    return fIntermediateEventTemplate;
  }

  private String loadIntermediateEventTemplate()
  {
    return loadTemplate("intermediateEventTemplate.mod");
  }

  /**
   * Reads the resource from this class's package path through its class loader and decodes it with
   * the platform default charset; a missing resource or a read error becomes a RuntimeException,
   * and try-with-resources closes the stream.
   */
  private String loadTemplate(String templateName)
  {
    try
    {
      try(var templateStream = ExtensibleProcessElementFactory.class.getClassLoader().getResourceAsStream("ch/veltavan/ivy/process/internal/element/" + templateName))
      {
        if(templateStream == null)
        {
          throw new RuntimeException("Could not load process element template "+templateName);
        }
        return IOUtils.toString(templateStream, Charset.defaultCharset());
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not load process element template "+templateName, ex);
    }
  }

  @Override
  public void declareProgramInterfaceProcessElement(String name,
          String bean,
          String iconId,
          ProcessKind... forProcessKinds)
  {
    CommonFormats.JAVA_IDENTIFIER.check(name);
    CommonFormats.JAVA_IDENTIFIER.check(iconId);
    CommonFormats.JAVA_CLASSNAME_STRICT.check(bean);

    String prototype = StringUtils.uncapitalize(name);
    String template = getProgramInterfaceTemplate();
    ensureHeader();
    fModule.append(MessageFormat.format(template, name, bean, iconId, prototype));
    addMapping(name, forProcessKinds);
  }

  @Override
  public void declareProgramInterfaceProcessElement(String name,
          String bean,
          String iconId,
          Set<ProcessKind> forProcessKinds,
          String label,
          String definitionTooltip,
          String definitionHtmlTooltip,
          String elementGroup)
  {
    // The template's icon slot receives the element name, while the given iconId goes only to
    // TypeInfoRegistry together with the label, tooltips and group; an empty set becomes all
    // process kinds in addMapping.
    declareProgramInterfaceProcessElement(name,
            bean,
            name,
            forProcessKinds.toArray(ProcessKind[]::new)
    );
    TypeInfoRegistry.registerThirdpartyActivity(name, forProcessKinds,
            iconId, label, definitionTooltip, definitionHtmlTooltip, elementGroup);
  }

  @Override
  public void declareStartEventProcessElement(String name,
          String bean,
          String iconId,
          ProcessKind... forProcessKinds)
  {
    CommonFormats.JAVA_IDENTIFIER.check(name);
    CommonFormats.JAVA_IDENTIFIER.check(iconId);
    CommonFormats.JAVA_CLASSNAME_STRICT.check(bean);

    String prototype = StringUtils.uncapitalize(name);
    String template = getStartEventTemplate();
    ensureHeader();
    fModule.append(MessageFormat.format(template, name, bean, iconId, prototype));
    addMapping(name, forProcessKinds);
  }

  private String getStartEventTemplate()
  {
    if (fStartEventTemplate == null)
    {
      fStartEventTemplate = loadStartEventTemplate();
    }
    return fStartEventTemplate;
  }

  private String loadStartEventTemplate()
  {
    return loadTemplate("startEventTemplate.mod");
  }

  private String getProgramInterfaceTemplate()
  {
    if (fProgramInterfaceTemplate == null)
    {
      fProgramInterfaceTemplate = loadProgramInterfaceTemplate();
    }
    return fProgramInterfaceTemplate;
  }

  private String loadProgramInterfaceTemplate()
  {
    return loadTemplate("programInterfaceTemplate.mod");
  }

  /**
   * Each call returns a new stream over the text as it is now, encoded with the same default
   * charset used to read the templates.
   */
  public InputStream openExtensibleProcessElementsExtensionModule()
  {
    if (fModule == null)
    {
      return null;
    }
    return IOUtils.toInputStream(fModule.toString(), Charset.defaultCharset());
  }

  @Override
  public void declareProgramUserInterfaceProcessElement(String name, String bean,
          String iconId, ProcessKind... forProcessKinds)
  {
    CommonFormats.JAVA_IDENTIFIER.check(name);
    CommonFormats.JAVA_IDENTIFIER.check(iconId);
    CommonFormats.JAVA_CLASSNAME_STRICT.check(bean);

    String prototype = StringUtils.uncapitalize(name);
    String template = getProgramUserInterfaceTemplate();
    ensureHeader();
    fModule.append(MessageFormat.format(template, name, bean, iconId, prototype));
    addMapping(name, forProcessKinds);
  }

  private String getProgramUserInterfaceTemplate()
  {
    if (fProgramUserInterfaceTemplate == null)
    {
      fProgramUserInterfaceTemplate = loadProgramUserInterfaceTemplate();
    }
    return fProgramUserInterfaceTemplate;
  }

  private String getCallAndWaitTemplate()
  {
    if (fCallAndWaitTemplate == null)
    {
      fCallAndWaitTemplate = loadCallAndWaitTemplate();
    }
    return fCallAndWaitTemplate;
  }

  private String loadProgramUserInterfaceTemplate()
  {
    return loadTemplate("programUserInterfaceTemplate.mod");
  }

  private String loadCallAndWaitTemplate()
  {
    return loadTemplate("callAndWaitTemplate.mod");
  }

  @Override
  public void declareCallAndWaitProcessElement(String name,
          String bean,
          String iconId,
          ProcessKind... forProcessKinds)
  {
    CommonFormats.JAVA_IDENTIFIER.check(name);
    CommonFormats.JAVA_IDENTIFIER.check(iconId);
    CommonFormats.JAVA_CLASSNAME_STRICT.check(bean);

    String prototype = StringUtils.uncapitalize(name);
    String template = getCallAndWaitTemplate();
    ensureHeader();
    fModule.append(MessageFormat.format(template, name, bean, iconId, prototype));
    addMapping(name, forProcessKinds);
  }

  /**
   * The mapping is a HashMap, so names are visited in no fixed order; if a name has no class, the
   * IllegalArgumentException stops the loop and kinds already added for earlier names stay
   * registered.
   */
  public void registerProcessKinds(ComponentModule standardModule)
  {
    for (Map.Entry<String, ProcessKind[]> entry : this.processKindMapping.entrySet())
    {
      ZClass defClass = standardModule.getClass(entry.getKey());
      if (defClass == null)
      {
        throw new IllegalArgumentException("Process element with class name "+entry.getKey()+" not found");
      }
      for (ProcessKind processKind : entry.getValue())
      {
        PermittedElementTypes.getPermittedElementTypesFor(processKind).addPermitted(defClass);
      }
    }
  }

  private void addMapping(String name, ProcessKind[] processKinds)
  {
    // no process kinds given: the element is permitted in all of them
    if(ArrayUtils.isEmpty(processKinds))
    {
      processKinds = ProcessKind.values();
    }
    this.processKindMapping.put(name, processKinds);
  }

}
