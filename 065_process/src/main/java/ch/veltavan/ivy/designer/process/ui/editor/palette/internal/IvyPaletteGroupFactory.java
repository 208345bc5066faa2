/*
 * Collects the palette groups and entries of the process editor in one lazily built shared
 * instance. On first use it asks every palette extension for its groups, then asks them all again
 * for entries, so an entry may target a group declared by any extension. Afterwards each
 * extensible-element extension declares its elements to a nested factory, which files any element
 * not yet in some group under a third-party group and records which process kinds may use it. The
 * editor then reads groups per process kind, limited to those holding visible entries.
 */
package ch.veltavan.ivy.designer.process.ui.editor.palette.internal;

import ch.veltavan.ivy.components.PermittedElementTypes;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.designer.process.ui.editor.palette.IIvyProcessPalette;
import ch.veltavan.ivy.designer.process.ui.editor.palette.IIvyProcessPaletteExtension;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.element.ElementInfo;
import ch.veltavan.ivy.process.element.IExtensibleProcessElementFactory;
import ch.veltavan.ivy.process.element.IExtensibleStandardProcessElementExtension;
import ch.veltavan.ivy.process.model.ProcessKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"restriction","unused", "deprecation"})
class IvyPaletteGroupFactory implements IIvyProcessPalette
{
  private static final String PROCESS_PALETTE_EP_NAME = "ch.veltavan.ivy.designer.process.ui.IIvyProcessPaletteExtension";

  // Receives element declarations from extensions; every overload passes on only the element
  // identifier and its process kinds.
  private static class ThirdPartyElementsFactory implements IExtensibleProcessElementFactory
  {
    private final IvyPaletteGroupFactory groupFactory;
    /**
     * Next position for a third-party entry: it starts at 100 and grows by 100 per added entry, so
     * elements appear in declaration order, e.g. 100, 200, 300.
     */
    private int position = 100;

    public ThirdPartyElementsFactory(IvyPaletteGroupFactory factory)
    {
      this.groupFactory = factory;
    }

    private void addToThirdPartyPaletteIfUnregistered(String elementID, ProcessKind... processKinds)
    {
      // Throws IllegalArgumentException for an unknown identifier before anything is added or
      // registered.
      ZClass zClass = resolveZClass(elementID);
      boolean found = findEntry(groupFactory.groups, zClass.getPrototype());
      if (!found)
      {
        // The third-party group is created on first need, at position 99999, which sorts it after
        // groups with smaller positions.
        if (!groupFactory.groups.containsKey(PaletteGroup.THIRD_PARTY.getIdentifier()))
        {
          groupFactory.addGroup(PaletteGroup.THIRD_PARTY.getIdentifier(),
                  PaletteGroup.THIRD_PARTY.getLabel(), 99999);
        }
        groupFactory.addEntry(PaletteGroup.THIRD_PARTY.getIdentifier(), elementID, position);
        position += 100;
      }
      // Runs even when the element already sits in another group, so its process kinds are still
      // registered.
      registerProcessKinds(zClass, processKinds);
    }

    private static boolean findEntry(Map<String, IvyPaletteGroup> groups, ZField zField)
    {
      for (IvyPaletteGroup group : groups.values())
      {
        for (IvyPaletteEntry entry : group.getAllEntries())
        {
          // Matches by the element type's prototype field, so the same type in any group counts as
          // already registered.
          if (entry.getProcessElementField().equals(zField))
          {
            return true;
          }
        }
      }
      return false;
    }

    @Override
    public void declareProgramInterfaceProcessElement(String processElementIdentifier,
            String programInterfaceBeanClass, String iconIdentifier, ProcessKind... processKinds)
    {
      addToThirdPartyPaletteIfUnregistered(processElementIdentifier, processKinds);
    }

    @SuppressWarnings("restriction")
    public void declareProgramInterfaceProcessElement(String processElementIdentifier,
            String programInterfaceBeanClass, String iconIdentifier,
            Set<ProcessKind> processKinds, String label, String shortLabel, String description,
            String elementGroup)
    {
      // Only the identifier and kinds are used; the label, short label, description and element
      // group are dropped.
      addToThirdPartyPaletteIfUnregistered(processElementIdentifier,
              processKinds.toArray(ProcessKind[]::new));
    }

    @Override
    public void declareStartEventProcessElement(String processElementIdentifier,
            String startEventBeanClass, String iconIdentifier, ProcessKind... processKinds)
    {
      addToThirdPartyPaletteIfUnregistered(processElementIdentifier, processKinds);
    }

    @Override
    public void declareIntermediateEventProcessElement(String processElementIdentifier,
            String intermediateEventBeanClass, String iconIdentifier, ProcessKind... processKinds)
    {
      addToThirdPartyPaletteIfUnregistered(processElementIdentifier, processKinds);
    }

    public void declareProgramUserInterfaceProcessElement(String processElementIdentifier,
            String programUserInterfaceBeanClass, String iconIdentifier, ProcessKind... processKinds)
    {
      addToThirdPartyPaletteIfUnregistered(processElementIdentifier, processKinds);
    }

    public void declareCallAndWaitProcessElement(String processElementIdentifier,
            String callAndWaitBeanClass, String iconIdentifier, ProcessKind... processKinds)
    {
      addToThirdPartyPaletteIfUnregistered(processElementIdentifier, processKinds);
    }

    @Override
    public void declareStartEventProcessElement(ElementInfo info)
    {
      addToThirdPartyPaletteIfUnregistered(info.processElementIdentifier(), info.processKinds().toArray(ProcessKind[]::new));
    }

    @Override
    public void declareProgramInterfaceProcessElement(ElementInfo info)
    {
      addToThirdPartyPaletteIfUnregistered(info.processElementIdentifier(), info.processKinds().toArray(ProcessKind[]::new));
    }

    @Override
    public void declareIntermediateEventProcessElement(ElementInfo info)
    {
      addToThirdPartyPaletteIfUnregistered(info.processElementIdentifier(), info.processKinds().toArray(ProcessKind[]::new));
    }
  }

  // Keyed by group identifier; as a HashMap its iteration order is unspecified, so only group
  // positions decide the displayed order.
  private Map<String, IvyPaletteGroup> groups = new HashMap<>();

  private static IvyPaletteGroupFactory instance;

  @SuppressWarnings("deprecation")
  private IvyPaletteGroupFactory()
  {
  }

  List<IvyPaletteGroup> getGroups(ProcessKind processKind)
  {
    List<IvyPaletteGroup> processKindGroups = new ArrayList<>();
    for (IvyPaletteGroup group : groups.values())
    {
      // Groups with no entry permitted for this kind are left out entirely rather than shown
      // empty.
      if (group.hasVisibleEntriesFor(processKind))
      {
        processKindGroups.add(group);
      }
    }
    Collections.sort(processKindGroups);
    return processKindGroups;
  }

  // Synchronized so that only one thread builds and fills the shared instance.
  static synchronized IvyPaletteGroupFactory getInstance()
  {
    if (instance == null)
    {
      instance = new IvyPaletteGroupFactory();
      try
      {
        instance.installExtensions();
      }
      catch (Exception ex)
      {
        // Clearing the instance lets a later call start over with a fresh one instead of returning
        // a half-filled palette; the cause is rethrown wrapped in a RuntimeException.
        instance = null;
        throw new RuntimeException(ex);
      }
    }
    return instance;
  }

  @SuppressWarnings("deprecation")
  private void installExtensions() throws Exception
  {
    IIvyExtensionPointManager epManager = IIvyExtensionPointManager.instance();
    List<IIvyProcessPaletteExtension> extensions = epManager.getExtensions(
            IIvyProcessPaletteExtension.class);
    // All groups must exist before any entries are added, because adding an entry fails on an
    // unknown group identifier.
    for (IIvyProcessPaletteExtension extension : extensions)
    {
      extension.addGroups(this);
    }
    for (IIvyProcessPaletteExtension extension : extensions)
    {
      extension.addEntries(this);
    }

    // Install third party elements.
    List<IExtensibleStandardProcessElementExtension> extensibleElementsExtensions = epManager
            .getExtensions(IExtensibleStandardProcessElementExtension.class);
    // One factory serves all extensions, so third-party positions keep counting up across them.
    IExtensibleProcessElementFactory factory = new ThirdPartyElementsFactory(this);
    for (IExtensibleStandardProcessElementExtension extension : extensibleElementsExtensions)
    {
      extension.declareProcessElements(factory);
    }
  }

  @Override
  public void addGroup(String groupIdentifier, String label, int position)
  {
    // A second group with the same identifier is rejected with IllegalStateException rather than
    // replacing or merging the first.
    if (groups.containsKey(groupIdentifier))
    {
      throw new IllegalStateException("There is already a group defined with the identifier "
              + groupIdentifier);
    }
    groups.put(groupIdentifier, new IvyPaletteGroup(label, position));
  }

  public void addProcessElementEntry(String groupIdentifier, int position,
          ZClass processElementType)
  {
    IvyPaletteGroup group = groups.get(groupIdentifier);
    // Entries may only go into groups added earlier; otherwise IllegalStateException is thrown.
    if (group == null)
    {
      throw new IllegalStateException("There is no such palette group: " + groupIdentifier);
    }
    // Building the entry also looks up its UI information, which throws IllegalArgumentException
    // if that information is missing.
    group.addEntry(new IvyPaletteEntry(position, processElementType));
  }

  @Override
  public void addEntry(String groupIdentifier, String processElementClassName, int position)
  {
    ZClass clazz = resolveZClass(processElementClassName);
    // Registers no process kinds, so the entry is visible only for kinds whose
    // PermittedElementTypes permit its type through some other registration.
    addProcessElementEntry(groupIdentifier, position, clazz);
  }

  @Override
  public void addProcessElementEntry(String groupIdentifier, String processElementClassName,
          int position, ProcessKind... processKinds)
  {
    ZClass clazz = resolveZClass(processElementClassName);
    addProcessElementEntry(groupIdentifier, position, clazz);
    // Kinds are registered after the entry is added, so a missing group fails before any
    // permission is recorded.
    registerProcessKinds(clazz, processKinds);
  }

  private static ZClass resolveZClass(String processElementClassName)
  {
    ZClass clazz = StandardModule.getInstance().getClass(processElementClassName);
    if (clazz == null)
    {
      throw new IllegalArgumentException("Process element with class name " + processElementClassName
              + " not found");
    }
    return clazz;
  }

  private static void registerProcessKinds(ZClass clazz, ProcessKind[] processKinds)
  {
    // Null or empty means every process kind, e.g. an element declared without kinds becomes
    // permitted for all values of ProcessKind.
    if (processKinds == null || processKinds.length == 0)
    {
      processKinds = ProcessKind.values();
    }
    for (ProcessKind processKind : processKinds)
    {
      PermittedElementTypes.getPermittedElementTypesFor(processKind).addPermitted(clazz);
    }
  }
}
