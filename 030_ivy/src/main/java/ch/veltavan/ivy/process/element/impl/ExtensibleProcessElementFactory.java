/*
 * Builds the text of a process element module for one extension and records in which process kinds
 * each declared element may be used. Each declare call fills one of three resource templates
 * (start event, intermediate event, program interface) with the element identifier, bean class,
 * icon identifier and a prototype field name. It appends the result to a shared buffer that begins
 * with a header. openExtensibleProcessElementsExtensionModule turns the buffer into a stream.
 * registerProcessKinds later looks up each recorded identifier as a class of a loaded module and
 * permits it for its kinds, so that module must already contain the declared elements.
 */
package ch.veltavan.ivy.process.element.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.PermittedElementTypes;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.process.element.ElementInfo;
import ch.veltavan.ivy.process.element.IExtensibleProcessElementFactory;
import ch.veltavan.ivy.process.element.ThirdPartyElements;
import ch.veltavan.ivy.process.model.ProcessKind;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ExtensibleProcessElementFactory extends ThirdPartyElements
  implements IExtensibleProcessElementFactory
{
  /**
   * Module text under construction. It stays null until the first declaration, which is why
   * openExtensibleProcessElementsExtensionModule returns null when nothing was declared.
   */
  private StringBuilder fModule;

  /**
   * Templates are loaded on first use and cached for the lifetime of this factory.
   */
  private String fStartEventTemplate;
  private String fIntermediateEventTemplate;
  private String fProgramInterfaceTemplate;
  private final String fExtensionName;

  /**
   * Maps each element identifier to its permitted process kinds; it is filled by addMapping and
   * read only by registerProcessKinds.
   */
  private final Map<String, ProcessKind[]> processKindMapping;
  
  public ExtensibleProcessElementFactory(String extensionName)
  {
    processKindMapping = new HashMap<>();

    API.checkNotNull(extensionName, "Name");
    // The null check must run before trim. The name is then reduced to its first
    // whitespace-separated token, so " My Ext" becomes "My".
    extensionName = extensionName.trim();
    API.checkNotEmpty(extensionName, "Name");
    fExtensionName = extensionName.split("\\s")[0];
  }

  private void ensureHeader()
  {
    if (this.fModule == null)
    {
      // The header is written exactly once and precedes every template appended afterwards.
      this.fModule = new StringBuilder(10000);
      this.fModule.append("[Extensible process element defintion module for ");
      this.fModule.append(this.fExtensionName);
      this.fModule.append("]");
      this.fModule.append("\n");
      this.fModule.append(this.fExtensionName);
      this.fModule.append(" 1.0 'Basic components' 3.10 #module");
      this.fModule.append("\n");
    }
  }

  @Override
  public void declareIntermediateEventProcessElement(ElementInfo element)
  {
    super.declareIntermediateEventProcessElement(element);
    // After the superclass call, the identifier is passed both as the element identifier and as
    // the icon identifier.
    declareIntermediateEventProcessElement(element.processElementIdentifier(), 
            element.programInterfaceBeanClass(), 
            element.processElementIdentifier(),
            element.processKinds().toArray(ProcessKind[]::new));
  }

  public void declareIntermediateEventProcessElement(String processElementIdentifier, String intermediateEventBeanClass, String iconIdentifier, ProcessKind... processKinds)
  {
    // Used as template argument {3}; for example "MyEvent" gives "myEvent".
    String prototypeFieldName = StringUtils.uncapitalize(processElementIdentifier);

    // The template is fetched before the header is created, so a failing load leaves the module
    // buffer untouched.
    String intermediateEventTemplate = getIntermediateEventTemplate();

    ensureHeader();
    // MessageFormat fills {0} to {3} in argument order and treats single quotes in the template as
    // quoting, not as literal text.
    fModule.append(MessageFormat.format(intermediateEventTemplate,
            processElementIdentifier,
            intermediateEventBeanClass, iconIdentifier, prototypeFieldName));
    addMapping(processElementIdentifier, processKinds);
  }

  private String getIntermediateEventTemplate()
  {
    if (this.fIntermediateEventTemplate == null)
    {
      this.fIntermediateEventTemplate = loadIntermediateEventTemplate();
    }
    return this.fIntermediateEventTemplate;
  }

  private String loadIntermediateEventTemplate()
  {
    return loadTemplate("intermediateEventTemplate.mod");
  }

  private String loadTemplate(String templateName)
  {
    try (var is = ExtensibleProcessElementFactory.class.getResourceAsStream(templateName);)
    {
      // The resource name is relative to this class's package. The platform default charset is
      // used here as well as when the module is turned back into bytes.
      return new String(is.readAllBytes(), Charset.defaultCharset());
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not load process element template " + templateName, ex);
    }
  }

  public void declareProgramInterfaceProcessElement(String processElementIdentifier, String programInterfaceBeanClass, String iconIdentifier, ProcessKind... processKinds)
  {
    String prototypeFieldName = StringUtils.uncapitalize(processElementIdentifier);

    String programInterfaceTemplate = getProgramInterfaceTemplate();

    ensureHeader();
    fModule.append(MessageFormat.format(programInterfaceTemplate,
            processElementIdentifier,
            programInterfaceBeanClass, iconIdentifier, prototypeFieldName));

    addMapping(processElementIdentifier, processKinds);
  }

  @Override
  public void declareProgramInterfaceProcessElement(ElementInfo element)
  {
    super.declareProgramInterfaceProcessElement(element);
    declareProgramInterfaceProcessElement(element.processElementIdentifier(), 
            element.programInterfaceBeanClass(), 
            element.processElementIdentifier(),
            element.processKinds().toArray(ProcessKind[]::new));
  }

  public void declareStartEventProcessElement(String processElementIdentifier, String startEventBeanClass, String iconIdentifier, ProcessKind... processKinds)
  {
    String prototypeFieldName = StringUtils.uncapitalize(processElementIdentifier);

    String startEventTemplate = getStartEventTemplate();

    ensureHeader();
    fModule.append(MessageFormat.format(startEventTemplate,
            processElementIdentifier,
            startEventBeanClass, iconIdentifier, prototypeFieldName));
    addMapping(processElementIdentifier, processKinds);
  }

  @Override
  public void declareStartEventProcessElement(ElementInfo element)
  {
    super.declareStartEventProcessElement(element);
    declareStartEventProcessElement(element.processElementIdentifier(), 
            element.programInterfaceBeanClass(), 
            element.processElementIdentifier(),
            element.processKinds().toArray(ProcessKind[]::new));
  }

  private String getStartEventTemplate()
  {
    if (this.fStartEventTemplate == null)
    {
      this.fStartEventTemplate = loadStartEventTemplate();
    }
    return this.fStartEventTemplate;
  }

  private String loadStartEventTemplate()
  {
    return loadTemplate("startEventTemplate.mod");
  }

  private String getProgramInterfaceTemplate()
  {
    if (this.fProgramInterfaceTemplate == null)
    {
      this.fProgramInterfaceTemplate = loadProgramInterfaceTemplate();
    }
    return this.fProgramInterfaceTemplate;
  }

  private String loadProgramInterfaceTemplate()
  {
    return loadTemplate("programInterfaceTemplate.mod");
  }

  public InputStream openExtensibleProcessElementsExtensionModule()
  {
    if (fModule == null)
    {
      return null;
    }
    // Each call returns a new stream over a snapshot of the text declared so far.
    return new ByteArrayInputStream(fModule.toString().getBytes(Charset.defaultCharset()));
  }

  /**
   * Permits each declared process element of the given module for its mapped process kinds.
   */
  public void registerProcessKinds(ComponentModule standardModule)
  {
    // HashMap order is unspecified, so when an identifier has no class the exception may come
    // after some other elements were already permitted.
    for (Map.Entry<String, ProcessKind[]> entry : processKindMapping.entrySet())
    {

      ZClass clazz = standardModule.getClass(entry.getKey());

      if (clazz == null)
      {
        throw new IllegalArgumentException("Process element with class name " + entry.getKey() + " not found");
      }

      for (ProcessKind processKind : entry.getValue())
      {
        PermittedElementTypes.getPermittedElementTypesFor(processKind).addPermitted(clazz);
      }
    }
  }

  private void addMapping(String processElementIdentifier, ProcessKind[] processKinds)
  {
    // Null or empty kinds mean the element is permitted in every process kind. Declaring the same
    // identifier again replaces its kinds, while its template text is appended again.
    if (ArrayUtils.isEmpty(processKinds))
    {
      processKinds = ProcessKind.values();
    }
    processKindMapping.put(processElementIdentifier, processKinds);
  }
}
