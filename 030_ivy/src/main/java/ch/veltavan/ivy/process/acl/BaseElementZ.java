/*
 * Wraps a legacy ZObject as a process-model element. It reads and writes values through two
 * stores: the `attributes` store, which holds aspects such as the name, and a per-element record
 * from the root process's attribute repository, which holds the bpmn id and description and is
 * loaded on first use. The root process is found by walking parent links through
 * HierarchicElementZ. That root supplies both the attribute repository and the current ZFacade.
 * Equality and hash codes use only the wrapped ZField and the concrete class, so separate wrapper
 * instances for the same field compare equal.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.acl.zports.ElementAttrsZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.service.FormatService;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.store.ElementAttrs;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("restriction")
public abstract class BaseElementZ implements BaseElement {

  /**
   * Both are fixed by the constructors, which take the field from the object. The field is the
   * only state used by equals and hashCode.
   */
  protected ZField legacyZField;
  protected ZObject legacyZObject;

  private final ElementAttrs attributes;
  /**
   * Stays null until inMemory() first runs, then holds the record read for this element's PID.
   */
  private ElementAttrs inMemory = null;

  public BaseElementZ(ZObject legacyZObject, ElementAttrs attributes) {
    this.legacyZObject = legacyZObject;
    this.legacyZField = legacyZObject.getField();
    this.attributes = attributes;
  }

  public BaseElementZ(ZObject legacyZObject) {
    this.legacyZObject = legacyZObject;
    this.legacyZField = legacyZObject.getField();
    // The lambda delays the ZFacade lookup until the store asks for it. In a ProcessZ, internal()
    // is assigned only after this constructor returns, so resolving the facade here would find no
    // environment yet.
    this.attributes = new ElementAttrsZ(legacyZField, () -> getCurrentZFacade());
  }

  @Override
  public PID getPid() {
    return PID.of(PathUtil.getPathString(legacyZObject));
  }

  @Override
  public String getName() {
    return findAspect(ch.veltavan.ivy.components.more.Aspects.NAME);
  }

  @Override
  public void setName(String name) {
    setAspect(ch.veltavan.ivy.components.more.Aspects.NAME, name);
  }

  @Override
  public String getBpmnId() {
    return inMemory().get(Attribute.BPMN_ID).orElse("");
  }

  @Override
  public void setBpmnId(String bpmnId) {
    inMemory().put(Attribute.BPMN_ID, bpmnId);
  }

  @Override
  public String getDescription() {
    return inMemory().get(Attribute.DESCRIPTION).orElse("");
  }

  @Override
  public void setDescription(String description) {
    inMemory().put(Attribute.DESCRIPTION, description);
  }

  /**
   * The first call reads the record for getPid() from the root process's repository and caches it
   * in this wrapper. Later gets and puts go to that same record object, so the PID and root must
   * be resolvable by then.
   */
  protected final ElementAttrs inMemory() {
    if (inMemory == null) {
      inMemory = getRootProcess().internal().getAttributeRepo().read(getPid());
    }
    return inMemory;
  }

  @SuppressWarnings("unchecked")
  protected ElementInfoAccess getLegacyXmlPort() {
    return legacyZObject.getField().getXMLAccessObject();
  }

  /**
   * Climbs parent by parent while the current element is hierarchic. For example, a node's parent
   * is its process, which is not hierarchic, so the loop stops there. The element reached must be
   * a ProcessZ, or the cast throws ClassCastException.
   */
  @Override
  public ProcessZ getRootProcess() {
    BaseElement root = this;
    while (root instanceof HierarchicElementZ hierarchic) {
      root = hierarchic.getParent();
    }
    return (ProcessZ) root;
  }

  /**
   * @return the attributes that back this element
   */
  public ElementAttrs attributes() {
    return this.attributes;
  }

  @Override
  public LegacyAPI getLegacyAPI() {
    return new LegacyAPIz();
  }

  /**
   * A non-static inner class, so each instance reads the enclosing element's legacy field and
   * object. getLegacyAPI returns a new one on every call.
   */
  public class LegacyAPIz implements LegacyAPI {
    @Override
    public String findAspect(String aspect) {
      return BaseElementZ.this.findAspect(aspect);
    }

    @Override
    public Set<String> findInscribedAspectsByValue(Pattern searchPattern) {
      return BaseElementZ.this.findInscribedAspectsByValue(searchPattern);
    }

    @Override
    public ZClassType getZClassType() {
      return ZClassType.valueOf(legacyZField.getZClass());
    }

    @Override
    public ZClass getZClass() {
      return legacyZField.getZClass();
    }

    @Override
    public ZObject getZObject() {
      return legacyZObject;
    }
  }

  // keys of the attributes kept in the in-memory attribute store
  private interface Attribute {
    String DESCRIPTION = "description";
    String BPMN_ID = "bpmnId";
  }

  @Override
  public FormatService format() {
    return new FormatService(this);
  }

  protected final void setAspect(String aspect, String value) {
    attributes.put(aspect, value);
  }

  protected final ZFacade getCurrentZFacade() {
    return getRootProcess().internal().getZFacade();
  }

  protected final String findAspect(String aspect) {
    return attributes.get(aspect).orElse("");
  }

  /**
   * Only entries whose value is a String are tested, and find() matches anywhere in the text. For
   * example, the pattern "ab" matches the value "xaby". The result holds the matching keys and is
   * empty when nothing matches.
   */
  protected final Set<String> findInscribedAspectsByValue(Pattern searchPattern) {
    Set<String> matchingAspects = new HashSet<>();

    for (Map.Entry<String, Object> textPort : attributes.asMap().entrySet()) {
      Object value;
      if ((value = textPort.getValue()) instanceof String) {
        String text = (String) value;
        if (searchPattern.matcher(text).find()) {
          matchingAspects.add(textPort.getKey());
        }
      }
    }
    return matchingAspects;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + ":" + getName() + " (" + getPid() + ")";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // An exact class check, so wrappers of different subclasses around the same field are never
    // equal.
    if (obj.getClass() != getClass()) {
      return false;
    }
    final BaseElementZ otherElement = (BaseElementZ) obj;
    return new EqualsBuilder().append(legacyZField, otherElement.legacyZField).isEquals();
  }

  @Override
  public int hashCode() {
    // Built from the same single field as equals, which keeps the two consistent. The builder
    // needs odd seed values, and 5 and 45 both are.
    return new HashCodeBuilder(5, 45).append(legacyZField).toHashCode();
  }

}
