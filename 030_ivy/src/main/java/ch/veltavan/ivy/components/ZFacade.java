package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.NotAvailableException;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.more.NeighborCollector;
import ch.veltavan.ivy.components.more.QueryAssistant;
import ch.veltavan.ivy.components.more.ZClassDelta;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZFacade extends LightZFacade {

    static final String ROOT_CLASS_NAME = ">Root";
    private static final Logger LOGGER = Logger.getPackageLogger(ZFacade.class);
    /**
     * The identifier of the prototype holder class.
     */
    public static final String PROTOTYPE_HOLDER_ID = ">Proto";
    private final ZFacadeListeners listeners = new ZFacadeListeners();
    private final ZObjectManager objectManager;

    /**
     * Builds the root class in a system module and the object manager
     * around it.<p>
     */
    public ZFacade() {
        ComponentModule systemModule = new ComponentModule();
        // The system module is marked changed right from the start.
        systemModule.setChanged(true);
        ZClassManager classManager = new ZClassManager();
        // The root class uses the collection Java class, not the subnet one.
        ZClass rootClass = classManager.buildSpecialClass(systemModule,
                ROOT_CLASS_NAME, javaClassForCollections());
        objectManager = new ZObjectManager(classManager, rootClass);
        setRootObject(objectManager.rootObject());
        setQueryAssistant(new QueryAssistant(this));
    }

    @Override
    public String toString() {
        return "ZFacade on " + objectManager;
    }

    public void addListener(ZFacadeListener l) {
        // Sizes are logged because add ignores duplicates; equal before and after means the
        // listener was already registered.
        int before = listeners.size();
        listeners.add(l);
        int after = listeners.size();
        LOGGER.debug("ZFacade add Listener before:{0} after{1}",
                new Object[] { Integer.valueOf(before), Integer.valueOf(after) });
    }

    public void removeListener(ZFacadeListener l) {
        int before = listeners.size();
        listeners.remove(l);
        int after = listeners.size();
        LOGGER.debug("ZFacade remove Listener before:{0} after{1}",
                new Object[] { Integer.valueOf(before), Integer.valueOf(after) });
    }

    public final ZFacadeListener listeners() {
        return listeners;
    }

    final ZObjectManager objectManager() {
        return objectManager;
    }

    public final ZClassManager classManager() {
        return objectManager().classManager();
    }

    /**
     * A List of all ZClasses known to the class manager.
     */
    public final List<ZClass> allClasses() {
        return classManager().allClasses();
    }

    /**
     * Collects the neighbors of object. Returns an empty list if they
     * are not available.<p>
     */
    public final List<ZObject> neighborsOf(ZObject object) {
        // Unavailable neighbors give an immutable empty list, so callers must not add to the
        // result.
        try {
            return new NeighborCollector(this).neighborsOf(object);
        }
        catch (NotAvailableException ex) {
            return List.of();
        }
    }

    /**
     * See ZClass.fieldWithAspect.<p>
     *
     * @throws ObjectLostException if the aspect is not found in the class.
     */
    public ZField findFieldWithAspect(String aspect, ZClass bigClass) {
        ZField field = bigClass.fieldWithAspect(aspect);
        if (field == null) {
            throw new ObjectLostException("Aspect " + aspect + " not found in "
                    + bigClass);
        }
        return field;
    }

    /**
     * Tells whether it is possible to add a connection from the path
     * field . subF to newField, given that the path lies in bigClass.
     * The connection must be allowed by subF and must not exceed the
     * maximum valency of the class of subF.<p>
     *
     * @param bigClass An outside class
     * @param field A field of bigClass
     * @param subF A subfield of field from bigClass
     * @param newField The field to connect to
     * @throws IllegalArgumentException if the path is not in bigClass
     */
    public boolean fitsField(ZClass bigClass, ZField field, ZField subF, ZField newField) {
        ZPath path = new ZPath(field, subF);
        if (!path.isCorrectUnder(bigClass)) {
            throw new IllegalArgumentException(
                    Arrays.toString(new Object[] { "is not in", path, bigClass }));
        }
        if (!subF.canConnectTo(newField)) {
            return false;
        }

        // Counts every occurrence of the path in the class's connections; a connection listing it
        // twice counts twice.
        int count = 0;
        for (ZConnection conn : bigClass.connections()) {
            for (ZPath path2 : conn.paths()) {
                if (path.equals(path2)) {
                    count++;
                }
            }
        }

        // Strictly less, so one more connection still stays within the maximum. With max 2: count
        // 1 gives true, count 2 gives false.
        if (count < subF.getZClass().getValency().getMax()) {
            return true;
        }
        return false;
    }

    /**
     * Finds all paths in the given ZClass that have fewer connections
     * than the minimum valency of their class.
     */
    private List<ZPath> valencyViolations(ZClass cl) {
        // Path to number of connection occurrences. A path in three connections maps to 3.
        Map<ZPath, Integer> multiset = new LinkedHashMap<>();
        for (ZConnection conn : cl.connections()) {
            for (ZPath p : conn.paths()) {
                int count = 0;
                if (multiset.containsKey(p)) {
                    count = multiset.get(p);
                }
                multiset.put(p, count + 1);
            }
        }
        ArrayList<ZPath> result = new ArrayList<>();

        // Only direct subfields of each field are checked. A path without any connection counts 0,
        // so any minimum of 1 or more flags it.
        for (ZField field : cl.fields()) {
            for (ZField subField : field.getZClass().fields()) {
                ZPath path = new ZPath(field, subField);
                int count = 0;
                if (multiset.containsKey(path)) {
                    count = multiset.get(path);
                }
                if (count < subField.getZClass().getValency().getMin()) {
                    result.add(path);
                }
            }
        }
        return result;
    }

    /**
     * Deletes the own fields of the module's classes that violate a minimum
     * valency. Also deletes the type of such a field if it is not standard.<p>
     */
    public void deleteValencyViolators(ComponentModule module,
            List<ZClassDelta> delta) {
        for (ZClass cl : allClasses()) {
            // Identity comparison; classes of other modules are never touched.
            if (cl.getModule() != module) {
                continue;
            }
            for (ZPath path : valencyViolations(cl)) {
                ZField field = path.getField();
                ZClass type = field.getZClass();
                if (type.getArcType() == null && !(type instanceof IOZClass)) {
                    continue; // Only arcs and IO classes are deleted.
                }
                // Inherited fields are skipped; only fields the class owns are deleted.
                if (!cl.hasOwnField(field)) {
                    continue;
                }
                // The module is marked changed before deletion, so it is flagged even if deletion
                // throws.
                cl.getModule().setChanged(true);
                classManager().deleteField(field, delta);
                // The field's type goes with it unless standard; both deletions are recorded in
                // delta.
                if (! type.isStandard()) {
                    classManager().deleteClass(type, delta);
                }
            }
        }
    }

    /**
     * Which Java class to be used for subnets.<p>
     */
    static final Class<BigZClass> javaClassForSubnets() {
        return BigZClass.class;
    }

    private static final Class<CollectionZClass> javaClassForCollections() {
        return CollectionZClass.class;
    }

    /**
     * The prototype holder class of the given module.
     */
    public final ZClass prototypeHolder(ComponentModule module) {
        return classManager().getPrototypeHolder(module);
    }

    //--- facade service for listeners -------------------------------

    public void cacheNotifications() {
        // Calls nest; each call must be matched by flushNotifications before notifications go out
        // again.
        listeners.cacheNotifications();
    }

    public void flushNotifications() {
        listeners.flushNotifications();
    }

    //--- special services -----------------------------------------------

    /**
     * Deletes the contents of the given modules and notifies the listeners.
     */
    public final void deleteContentsOfModules(Collection<ComponentModule> modules) {
        classManager().deleteContentsOfModules(modules);
        // The module set for listeners keeps the caller's order and drops duplicates.
        Set<ComponentModule> ms = new LinkedHashSet<>(modules);
        listeners().classesChanged(ms);
    }

    public void xmlObjectChanged(ZField field) {
        listeners().xmlObjectChanged(field);
    }

    /**
     * Writes the text of the given aspect of the object through a {@link ZFTextCommand}.
     */
    public void setText(ZObject object, String aspect, String text) throws ObjectLostException {
        new ZFTextCommand(object.getField(), aspect, text, this).execute();
    }

    public void registerModule(ComponentModule componentModule) {
        // An already registered module is left alone, so registering twice adds no second root
        // field.
        if (componentModule.getRootZObject(this) != null) {
            return;
        }
        ZClass zClass = componentModule.getProcessZClass();

        String id = zClass.getModule().getIdentifier();
        String name = zClass.getName();
        // Adds a field to the root class, built from the process class's prototype with the module
        // identifier and class name.
        new ZFBuildFieldCommand(rootZClass(), zClass.getPrototype(), zClass, id, name, this)
                .execute();
    }
}
