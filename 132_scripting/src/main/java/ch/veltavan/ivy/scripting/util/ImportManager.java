package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.scripting.IImportProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.event.GenericEvent;
import ch.veltavan.util.event.IGenericEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Das ImportManager Objekt verwaltet die Java Importe. <br>
 * Zwei verschiedene Importscopes sind vorgesehen:
 * <ul>
 * <li> Projekt Importscope: Liste der Imports, welche vom Projekt benutzt werden.
 * <li> Script Importscope: Erlaubt einem Script zusaetzliche Java Imports zu definieren.
 * </ul>
 * Der Script Importscope erweitert den Projekt Importscope.
 */
public abstract class ImportManager
{
  private final IIvyScriptClassRepository classRepository;

  // Liste aller importierten Klassen mit vollem Namen.
  private final List<ExpanderClass> classExpanders = new ArrayList<ExpanderClass>();

  // Liste aller Importierten Packages
  private final List<ExpanderPackage> packageExpanders = new ArrayList<ExpanderPackage>();

  /** Ob mutable oder nicht. */
  private boolean fIsMutable;

  /**
   * factory for a custom import manager with an initial scope.
   * 
   * @param classRepository
   * @param initialImports
   * @param isMutable
   * @return the created import manager.
   */
  public static ImportManager createCustom(IIvyScriptClassRepository classRepository,
          Set<String> initialImports,
          boolean isMutable)
  {
    try
    {
      // No base manager. Errors in the initial imports become an unchecked RuntimeException.
      return new RegularImportManager(classRepository, isMutable, null, initialImports);
    }
    catch (ImportManagerException ex)
    {
      throw new RuntimeException("Creation of custom ImportManager failed", ex);
    }
  }

  /**
   * factory for a project import manager with an initial scope.
   * 
   * @param classRepository
   * @param projectImportsProvider provider of the project imports managers.
   * @return the created project import manager.
   */
  public static ImportManager createForProject(IIvyScriptClassRepository classRepository,
          IImportProvider projectImportsProvider)
  {
    return new ProjectImportManager(classRepository, projectImportsProvider);
  }

  /**
   * factory for a mutable script import manager which extends the scope of a base import manager.
   * 
   * @param importManager the base import manager.
   * @return the script import manager or null if it could not be created.
   */
  public static ImportManager createForScript(ImportManager importManager)
  {
    try
    {
      return new RegularImportManager(importManager.getClassRepository(), true, importManager, null);
    }
    catch (ImportManagerException.MultipleImportManagerException ex)
    {
      return null;
    }
  }

  protected ImportManager(IIvyScriptClassRepository repository, boolean isMutable)
  {
    this.classRepository = repository;
    this.fIsMutable = isMutable;
  }

  public boolean isMutable()
  {
    return fIsMutable;
  }

  protected void setMutable(boolean isMutable)
  {
    this.fIsMutable = isMutable;
  }

  /**
   * Reset de Importe, so als ob der Manager frisch erzeugt worden waere
   */
  protected void clear()
  {
    classExpanders.clear();
    packageExpanders.clear();
  }

  /**
   * Fuegt eine Liste von Imports hinzu. Alle Imports werden als Klassen importiert, ausser wenn sie
   * mit .* enden (dann wird das Package importiert)
   */
  protected void addImports(Set<String> imports) throws ImportManagerException.MultipleImportManagerException
  {
    // A null or empty set adds nothing.
    if ((imports == null) || (imports.size() <= 0))
    {
      return;
    }

    // Sonderbehandlung um all Exception zesammelln bei Initiallisierung
    List<ImportManagerException> exceptions = new ArrayList<ImportManagerException>();

    // Setzt den Importmanager in mutable Modus
    boolean oldMutableState = isMutable();

    try
    {
      // addClass and addPackage silently ignore input while the manager is immutable, so it is
      // made mutable for the batch. The finally block restores the old state, even if a runtime
      // exception escapes.
      setMutable(true);

      // Class imports go first. Each failure is collected so that one bad import does not stop the
      // rest.
      for (String className : ImportIterator.forClassImports(imports))
      {
        try
        {
          this.addClass(className);
        }
        catch (ImportManagerException ex)
        {
          exceptions.add(ex);
        }
      }

      for (String packageName : ImportIterator.forPackageImports(imports))
      {
        this.addPackage(packageName);
        imports.remove(packageName);
      }
    }
    finally
    {
      // Setzt den Importmanager auf den Ursprzungszustand wieder zurueck
      setMutable(oldMutableState);
    }

    // Thrown only after mutability has been restored, and only once every import has been tried.
    if (exceptions.size() > 0)
    {
      throw ImportManagerException.multipleErrors(exceptions);
    }
  }

  /**
   * Returns all imports of this import manager.
   * 
   * @return Liste von java.lang.String.
   */
  public List<String> getImports()
  {
    List<String> list = new ArrayList<String>();
    for (ExpanderClass expC : classExpanders)
    {
      list.add(expC.fullName);
    }
    // Classes are listed before packages. A stored "a.b." is returned as "a.b.*".
    for (ExpanderPackage expP : packageExpanders)
    {
      // packageName already ends with '.'
      list.add(expP.packageName + "*");
    }
    return list;
  }

  /**
   * Adds a class import and remembers its position. Nothing is remembered if the import manager is
   * not mutable.
   */
  public void addClass(String className, int startPos, int endPos) throws ImportManagerException
  {
    // Returns null when the manager is immutable; no position is recorded then.
    ExpanderClass newExpander = addClass(className);
    if (newExpander == null)
    {
      return;
    }

    ImportPosition importPosition = new ImportPosition(startPos, endPos);

    // ImportPosition keeps identity equality, so every call adds a new entry, even for a range
    // that is already stored.
    importsMap.put(importPosition, newExpander.fullName);
  }

  /**
   * Adds a class import if this import manager is mutable.
   * 
   * @return the added expander, or null if the import manager is not mutable.
   */
  public ExpanderClass addClass(String className) throws ImportManagerException
  {
    // The repository may be null; getExpander then skips the repository checks.
    IIvyScriptClassRepository classRepos = classRepository.getThreadLocalClassRepository();

    ExpanderClass newExpander;

    if (isMutable())
    {
      newExpander = getExpander(className, classRepos);
      // Added only after all checks pass. The same full name imported twice is stored twice,
      // because checkClass rejects only the same simple name with a different full name.
      classExpanders.add(newExpander);
    }
    else
    {
      return null;
    }

    return newExpander;
  }

  private ExpanderClass getExpander(String className, IIvyScriptClassRepository classRepos) throws ImportManagerException
  {
    ExpanderClass newExpander = new ExpanderClass(className);
    if (classRepos != null)
    {
      // If the repository already resolves the bare simple name to another class, the import is
      // rejected as colliding.
      IIvyClass<?> ivyClass = classRepos.getIvyClassForName(newExpander.simpleName);
      if ((ivyClass != null) && !ivyClass.getName().equals(className))
      {
        throw ImportManagerException.collides(className, ivyClass.getName());
      }

      if (!classRepos.hasIvyClass(newExpander.fullName))
      {
        throw ImportManagerException.classNotFound(className);
      }
    }
    // Runs last. Subclasses extend this check to base or project managers.
    checkClass(newExpander);
    return newExpander;
  }

  /**
   * Check the class name imports.
   * <p>
   * Throws exception if there are partial duplicates (same simple name, different full name).
   */
  protected void checkClass(ExpanderClass newExpander) throws ImportManagerException
  {
    // Check for partial duplicates
    for (ExpanderClass oldExpander : classExpanders)
    {
      // E.g. "a.List" and "b.List" collide. "a.List" imported twice passes.
      if (newExpander.simpleName.equals(oldExpander.simpleName)
              && !newExpander.fullName.equals(oldExpander.fullName))
      {
        throw ImportManagerException.collides(newExpander.fullName, oldExpander.fullName);
      }
    }
  }

  /**
   * Fuegt ein java.lang.Package hinzu.
   */
  public void addPackage(String packageName)
  {
    // An immutable manager or an already imported package leaves the list unchanged. Packages are
    // not checked against the repository.
    if (!isMutable() || isKnownPackage(packageName))
    {
      // Nothing to add
      return;
    }

    packageExpanders.add(new ExpanderPackage(packageName));
  }

  /**
   * Returns true if the package is already imported
   */
  protected boolean isKnownPackage(String packageName)
  {
    for (ExpanderPackage oldExpander : packageExpanders)
    {
      // stored package names end with '.'
      if ((packageName + '.').equals(oldExpander.packageName))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns den Voll-Qualifizierten Namen von simpleClassName oder null, falls nicht gefunden.
   * 
   * @param simpleClassName
   * @return Fully-Qualified-Name oder null.
   * @throws ImportManagerException wenn simpleClassName im Projekt nicht eindeutig ist
   */
  public String qualifiedClassNameOrNull(String simpleClassName) throws ImportManagerException
  {
    return qualifiedClassNameOrNull(simpleClassName, true);
  }

  /**
   * Returns den Voll-Qualifizierten Namen von simpleClassName oder null, falls nicht gefunden.
   * 
   * @param simpleClassName
   * @param checkSimpleClassName controls if the simpleClassName itself is first looked up in the
   *          class repository.
   * @return Fully-Qualified-Name oder null.
   * @throws ImportManagerException wenn simpleClassName im Projekt nicht eindeutig ist
   */
  protected String qualifiedClassNameOrNull(String simpleClassName, boolean checkSimpleClassName) throws ImportManagerException
  {
    IIvyScriptClassRepository classRepos = classRepository.getThreadLocalClassRepository();

    // Precedence is: the name itself if it is a known class, then class imports, then package
    // imports.
    if (checkSimpleClassName && classRepos.hasIvyClass(simpleClassName))
    {
      return simpleClassName;
    }

    // Expander
    for (Expander expander : classExpanders)
    {
      String expandedName = expander.expand(simpleClassName);
      if (expandedName != null)
      {
        return expandedName;
      }
    }

    String expandedPackageName = null;
    // Every package import is tried. A second match with another name throws ambiguous.
    for (Expander expander : packageExpanders)
    {
      String newExpandedName = expander.expand(simpleClassName);
      if (newExpandedName != null)
      {
        if (expandedPackageName == null)
        {
          expandedPackageName = newExpandedName;
        }
        else if (!expandedPackageName.equals(newExpandedName))
        {
          throw ImportManagerException.ambigue(simpleClassName);
        }
      }
    }

    return expandedPackageName;
  }

  /**
   * Returns den Voll-Qualifizierten Namen von simpleClassName oder simpleClassName selber, falls
   * nicht gefunden.
   * 
   * @param simpleClassName
   * @return Fully-Qualified-Name oder simpleClassName
   * @throws ImportManagerException wenn simpleClassName im Projekt nicht eindeutig ist
   */
  public String qualifiedClassName(String simpleClassName) throws ImportManagerException
  {
    String expandedName = qualifiedClassNameOrNull(simpleClassName);
    return expandedName != null ? expandedName : simpleClassName;
  }

  public IIvyScriptClassRepository getClassRepository()
  {
    return classRepository;
  }

  public Map<ImportPosition, String> importsMap = new HashMap<ImportPosition, String>();

  /**
   * @return the class name from import list at cursor offset
   */
  public String getImportClassNameAtOffset(int offset)
  {
    ImportPosition importPosition = getImportPosAtOffset(offset);
    if (importPosition == null)
    {
      // Returns "" when no recorded import covers the offset.
      return "";
    }
    return importsMap.get(importPosition);
  }

  /**
   * @return the beginning position of an import from import list at cursor offset
   */
  public int getImportStartPosAtOffset(int cursorOffset)
  {
    ImportPosition importPos = getImportPosAtOffset(cursorOffset);
    if (importPos == null)
      return -1;

    return importPos.startPos;
  }

  private ImportPosition getImportPosAtOffset(int offset)
  {
    Optional<ImportPosition> findFirst;
    // Both ends are inclusive. If ranges overlap, HashMap order decides which one is found.
    findFirst = importsMap.keySet().stream().filter(importPos -> importPos.startPos <= offset && importPos.endPos >= offset).findFirst();

    return findFirst.orElse(null);

  }

  private class ImportPosition
  {
    private final int startPos;

    private final int endPos;

    private ImportPosition(final int startPos, final int endPos)
    {
      this.startPos = startPos;
      this.endPos = endPos;
    }
  }

  /**
   * Represents one import using an asterisk.<br>
   * Resolves names against the configured class repository.
   */
  private class ExpanderPackage extends Expander
  {
    private final String packageName;

    ExpanderPackage(String aPackageName)
    {
      // Stored with a trailing dot, e.g. "a.b" becomes "a.b.". isKnownPackage and getImports rely
      // on this.
      packageName = aPackageName + '.';
    }

    @Override
    String expand(String simpleName)
    {
      IIvyScriptClassRepository classRepos = classRepository.getThreadLocalClassRepository();
      if (classRepos != null)
      {
        // Check simple name
        if (classRepos.hasIvyClass(simpleName))
        {
          return simpleName;
        }

        // Check package full name
        String qName = packageName + simpleName;
        if (classRepos.hasIvyClass(qName))
        {
          return qName;
        }
      }

      return null;
    }
  }

  private static class ExpanderClass extends Expander
  {
    String fullName;
    String simpleName;

    ExpanderClass(String fullClassName)
    {
      fullName = fullClassName;
      // Without a dot lastIndexOf gives -1, so the simple name is the whole name. "a.b.List" gives
      // "List".
      int index = fullName.lastIndexOf('.');
      simpleName = fullName.substring(index + 1);
    }

    @Override
    String expand(String aSimpleName)
    {
      return simpleName.equals(aSimpleName) ? fullName : null;
    }
  }

  private abstract static class Expander
  {

    abstract String expand(String simpleClassName);
  }

  /**
   * Import manager for custom and script scopes, optionally extending a base import manager.
   */
  private static class RegularImportManager extends ImportManager
  {
    private final ImportManager fBaseImportManager;

    public RegularImportManager(IIvyScriptClassRepository repository, boolean isMutable, ImportManager baseImportManager, Set<String> initialImports) throws ImportManagerException.MultipleImportManagerException
    {
      super(repository, isMutable);
      fBaseImportManager = baseImportManager;
      addImports(initialImports);
    }

    @Override
    protected void checkClass(ExpanderClass expC) throws ImportManagerException
    {
      super.checkClass(expC);
      if (fBaseImportManager != null)
      {
        // A class import must also not collide with the base manager's class imports.
        fBaseImportManager.checkClass(expC);
      }
    }

    @Override
    protected boolean isKnownPackage(String packageName)
    {
      return super.isKnownPackage(packageName);
    }

    @Override
    public String qualifiedClassNameOrNull(String className) throws ImportManagerException
    {
      return this.qualifiedClassNameOrNull(className, true);
    }

    @Override
    protected String qualifiedClassNameOrNull(String simpleClassName, boolean checkSimpleClassName) throws ImportManagerException
    {
      String qn = super.qualifiedClassNameOrNull(simpleClassName, checkSimpleClassName);
      if ((qn == null) && (fBaseImportManager != null))
      {
        // Local imports take precedence; the base manager is asked only on a miss. false skips the
        // exact-name lookup, which was already done here when requested.
        qn = fBaseImportManager.qualifiedClassNameOrNull(simpleClassName, false);
      }
      return qn;
    }
  }

  /**
   * Project scope is not modifiable
   */
  private static class ProjectImportManager extends ImportManager implements IGenericEventListener
  {
    private final IImportProvider fImportProvider;
    private volatile List<ImportManager> fImportManagers = null;
    /**
     * Starts true, so the first lookup loads the project imports.
     */
    private final AtomicBoolean reloadImportManagers = new AtomicBoolean(true);

    public ProjectImportManager(IIvyScriptClassRepository projectRepository, IImportProvider importProvider)
    {
      super(projectRepository, false);
      this.fImportProvider = importProvider;
      this.fImportProvider.setListener(this);
    }

    @Override
    public void handleEvent(GenericEvent event)
    {
      // Only marks the imports stale. The reload happens on the next lookup.
      reloadImportManagers.set(true);
    }

    @Override
    protected void checkClass(ExpanderClass expC) throws ImportManagerException
    {
      // Reloads first, so super.checkClass sees this manager's current imports.
      List<ImportManager> importManagers = getImportManagers();
      super.checkClass(expC);
      for (ImportManager im : importManagers)
      {
        im.checkClass(expC);
      }
    }

    @Override
    protected boolean isKnownPackage(String packageName)
    {
      // Reloads the project imports if necessary
      getImportManagers();
      return super.isKnownPackage(packageName);
    }

    @Override
    protected String qualifiedClassNameOrNull(String className, boolean checkSimpleClassName) throws ImportManagerException
    {
      // Reloads first, so the local lookup uses the current project imports.
      List<ImportManager> importManagers = getImportManagers();

      String qn = super.qualifiedClassNameOrNull(className, checkSimpleClassName);
      if (qn != null)
      {
        return qn;
      }
      for (ImportManager im : importManagers)
      {
        qn = im.qualifiedClassNameOrNull(className, checkSimpleClassName);
        if (qn != null)
        {
          return qn;
        }
      }
      return null;
    }

    private List<ImportManager> getImportManagers()
    {
      // Double-checked: the cheap flag test avoids locking on each lookup, and the second test
      // inside the lock stops two threads reloading at once.
      if (reloadImportManagers.get())
      {
        ImportManagerException.MultipleImportManagerException exceptionForMarker = null;
        boolean reloaded = false;
        synchronized (this)
        {
          if (reloadImportManagers.get())
          {
            // Cleared before loading, so an event arriving during the reload sets the flag again
            // and causes another reload later.
            reloadImportManagers.set(false);
            reloaded = true;
            fImportManagers = fImportProvider.getImportManagers();

            try
            {
              // clear and addImports need a mutable manager. The finally block makes the project
              // scope read-only again.
              setMutable(true);
              clear();
              addImports(fImportProvider.getImports());
            }
            catch (ImportManagerException.MultipleImportManagerException ex)
            {
              // Import errors are not thrown; they are shown as markers through the provider.
              exceptionForMarker = ex;
            }
            finally
            {
              setMutable(false);
            }
          }
        }

        // Runs only for the thread that reloaded, outside the lock. The markers then hold the
        // errors of the latest reload, if any.
        if (reloaded)
        {
          fImportProvider.clearMarkers();
          if (exceptionForMarker != null)
          {
            fImportProvider.addMarkers(exceptionForMarker.getExceptions());
          }
        }
      }
      return fImportManagers;
    }
  }
}
