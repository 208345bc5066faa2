/*
 * Registers classes and their fields under short string identifiers, generating a unique
 * identifier whenever the requested one is null, empty or already taken. Classes live in one
 * insertion-ordered map. Fields get a two-way table per owning class, created on first use, and
 * fieldIdentifier assigns their ids lazily. Built on this, the module finds its process class,
 * that class's kind and the matching root object.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ComponentModule extends AbstractModule {
  private final Map<String, ZClass> classes = new LinkedHashMap<String, ZClass>();
  private final Map<ZClass, FieldsCache> fields = new LinkedHashMap<ZClass, FieldsCache>();
  private ZClass prototypeHolder;

  /**
   * Pairs an id-to-field map with a field-to-id map so that either side can be looked up directly.
   */
  private static final class FieldsCache {
    private final Map<String, ZField> idToField = new LinkedHashMap<String, ZField>();
    private final Map<ZField, String> fieldToId = new LinkedHashMap<ZField, String>();

    public ZField fieldById(String id) {
      return idToField.get(id);
    }

    public boolean hasId(String id) {
      return idToField.containsKey(id);
    }

    public ZField put(String id, ZField field) {
      ZField old = idToField.put(id, field);
      fieldToId.put(field, id);
      return old;
    }

    public void removeId(String id) {
      ZField field = idToField.remove(id);
      fieldToId.remove(field);
    }

    public String findIdForField(ZField field) {
      return fieldToId.get(field);
    }

    public void removeField(ZField field) {
      String id = fieldToId.remove(field);
      idToField.remove(id);
    }
  }
  
  public final ZClass getPrototypeHolder() {
    return prototypeHolder;
  }

  public final void setPrototypeHolder(ZClass prototypeHolder) {
    this.prototypeHolder = prototypeHolder;
  }
  public final ZClass getClass(String id) {
    return classes.get(id);
  }
  public Iterator<ZClass> getClasses() {
    return classes.values().iterator();
  }
  /**
   * A null, empty or already registered id falls back to a generated one, so an existing class is
   * never replaced; the caller gets back the id actually used.
   */
  final String putClass(String id, ZClass cl) {
    if (id==null || id.length()==0 || classes.containsKey(id)) 
    {return putClass(cl);}
    classes.put(id, cl);
    return id;
  }
  private String putClass(ZClass cl) {
    // Seeds generation from the class name, or from "C" when the name is empty, and draws
    // candidates until one is unused.
    Enumeration<String> ids = getIdentifierModifier(cl.getName(), "C");
    String id;
    do { 
    id = ids.nextElement();
    } while(classes.containsKey(id));
    classes.put(id, cl);
    return id;
  }
  private FieldsCache fieldTableOf(final ZClass bigClass) {
    // Creates the table on first use, so a new class needs no prior registration before its fields
    // are stored.
    return fields.computeIfAbsent(bigClass, key -> new FieldsCache());
  }
  public final ZField getField(ZClass cl, String id) {
    FieldsCache table = fields.get(cl);
    // A class never seen returns null here rather than getting an empty table.
    return table == null ? null : table.fieldById(id);
  }
  public final void putField(String id, ZField field) {
    ZClass owner = field.getOwner();
    FieldsCache table = fieldTableOf(owner);
    // A null id, or one already held by a field the owner declares itself, gets a generated id
    // instead. The root class is exempt and always takes the requested id.
    if (id == null || (idAlreadyUsed(id, owner, table) && !isRootZClass(owner))) {
      putField(field);
    } else {
      final ZField old = table.put(id, field);
      // At the root, a displaced different field is re-registered under a fresh id so it keeps
      // one. For example, if two root fields both ask for "x", the second takes "x" and the first
      // gets a generated id.
      if (old != null && old != field && isRootZClass(owner)) {
        putField(old);
      }
    }
  }

  private boolean isRootZClass(ZClass zClass) {
    // Root means a class named ">Root" in a module that has no identifier.
    if (StringUtils.equals(zClass.getName(), ">Root") && zClass.getModule().getIdentifier() == null) {
      return true;
    }
    return false;
  }

  private boolean idAlreadyUsed(String id, ZClass owner, FieldsCache table) {
    // The id counts as taken only when its field is one the owner holds as its own, according to
    // hasOwnField.
    if (table.hasId(id) && owner.hasOwnField(table.fieldById(id)))
      return true;
    return false;
  }
  private String putField(ZField field) {
    // When the field name is empty, gate fields fall back to "g" and all other fields to "f".
    Enumeration<String> ids = getIdentifierModifier(field.getName(), field.getZClass() instanceof GateZClass ? "g" : "f");
    FieldsCache table = fieldTableOf(field.getOwner());
    String id;
    do {
      id = ids.nextElement();
    } while (table.hasId(id));
    table.put(id, field);
    return id;
  }
  void changeFieldId(ZField field, String newId) {
    // Asking for the same id does nothing, while an id already in use throws ConstraintException
    // before anything changes.
    if (field.getFieldIdentifier().equals(newId))
      return;
    FieldsCache table = fieldTableOf(field.getOwner());
    if (table.hasId(newId))
      throw new ConstraintException("Field Id " + newId + " already exists for another field");
    table.removeId(field.getFieldIdentifier());
    table.put(newId, field);
  }
  final String fieldIdentifier(ZField field) {
    FieldsCache table = fieldTableOf(field.getOwner());
    // Generates and stores an id the first time a field is asked for, so repeated calls return the
    // same id.
    String id = table.findIdForField(field);
    if (id!=null) return id;
    id = putField(field);
    return id;
  }
  void forgetField(ZField field) {
    FieldsCache table = fieldTableOf(field.getOwner());
    table.removeField(field);
  }

  private static Enumeration<String> getIdentifierModifier(String x, String y) {
    // Takes the first and last character of the seed, so "Split" gives "St" and "B" gives "B".
    String s = x.length()>0 ? x : y;
    StringBuilder sb = new StringBuilder(2);
    if (s.length()>0) sb.append(s.charAt(0));
    if(s.length()>1) sb.append(s.charAt(s.length()-1));
    return new IdentifierModifier(sb.toString());
  }

  public ZClass getProcessZClass() {
    // The first process class in registration order wins.
    Iterator<ZClass> elements = getClasses();
    while (elements.hasNext()) {
      ZClass z = elements.next();
      if( z.isProcessZClass() ) return z;
    }
    return null;
  }

  public ProcessKind getKind() {
    final ZClass pClass = getProcessZClass();
    if( pClass!=null ) {
      final ProcessKind result = pClass.getProcessKind();
      if( result!=null ) return result;
    }
    // If there is no process class, or the process class has no kind, the result is NORMAL.
    return ProcessKind.NORMAL;
  }

  public ZObject getRootZObject(ZFacade zFacade) {
    final ZClass processZClass = getProcessZClass();
    // Only the root object's direct subnodes are compared, by class identity.
    for( ZObject obj : zFacade.rootObject().getSubnodes() ) {
      if( obj.getZClass() == processZClass ) return obj;
    }
    return null;
  }

  public <T> T getAdapter(Class<T> adapter) {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

}
