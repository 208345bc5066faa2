package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.exception.WrongClassException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.Valency;
import ch.veltavan.ivy.components.visual.InternalView;
import ch.veltavan.ivy.process.model.ProcessKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The structure of a Component Model is defined by a single ZClass, called the
 * "root ZClass" of that model. Everything you need can be reached from there.
 * Any object of this class belongs to an object-oriented class hierarchy (a DAG)
 * which defines the structure of all these objects - thus the name "ZClass".
 * It also defines the behavior of the objects if no overriding information
 * is stored in the object itself.
 * The objects of type ZClass may be created and restructured freely by the user.
 * It's easy to serialize them and there's a simple API to traverse this hierarchy
 * from one singular entry point defined at runtime (the root ZClass of the model).
 */
public abstract class ZClass
{
	/**
	 * Each ZClass declares a prototypic ZField. This ZField is present in a global
	 * container (all prototypic ZFields of a module collaborate in one such container).
	 */
	private ZField prototype;
	/**
	 * The name of this ZClass.
	 */
	private String name;
	/**
	 * The identifier of this zClass used for XML representation.
	 */
	private String classId;
	/**
	 * The module in which this ZClass is declared.
	 */
	private ComponentModule module;
	/**
	 * It seems handy to list the ancestor ZClasses inside each ZClass. The obvious name would
	 * be "parents", but this makes several things clumsy. So we use the name "superclasses" instead.
	 */
	private final List<ZClass> superclasses = new CopyOnWriteArrayList<>();
	/**
	 * The same holds for subclasses.
	 */
	private final List<ZClass> subclasses = new CopyOnWriteArrayList<>();
	/**
	 * Every ZClass has an Internal View.
	 */
	private InternalView internalView = InternalView.getDefaultInternalView();
	/**
	 * Cached list of all fields including inherited ones; null when it has to be recomputed.
	 */
	private volatile List<ZField> fields;
	/**
	 * Both, predecessors and fields are "virtual association ends" in the sense
	 * that they are derived from other classifiers, namely from the superclasses.
	 * They are stored, but there is no real semantic content in them.
	 * The predecessors list is kept as a set, i.e. duplicates are not allowed.
	 * This allows to implement some computations very simply.
	 */
	private volatile List<ZClass> predecessors = Collections.emptyList();
	/**
	 * The valency of this class, initialized lazily.
	 */
	private Valency valency;

	/**
	 * Avoid public instantiators.
	 */
	ZClass()
	{
		super();
	}

	final void initializeZClass(final ComponentModule mod, final String id, final String nm)
	{
		this.module = mod;
		this.name = nm;
		// The id kept is the one the module returns when the class is registered, so read it back
		// through getClassId rather than assuming it equals id.
		this.classId = mod.putClass(id, this);
	}

	@Override
	public String toString()
	{
		return "[" + getName() + "]";
	}

	Object acceptZFieldVisitor(final ZFieldVisitor aVisitor, final ZField aZField)
	{
		return aVisitor.visitAbstractZField(aZField);
	}

	Object acceptZObjectVisitor(final ZObjectVisitor aVisitor, final ZObject aZObject)
	{
		return aVisitor.visitAbstractZObject(aZObject);
	}

	final void setClassName(final String name)
	{
		this.name = name;
	}

	public InternalView getInternalView()
	{
		return this.internalView;
	}

	public void setInternalView(final InternalView internalView)
	{
		this.internalView = internalView;
	}

	/**
	 * @return Returns the prototype.
	 */
	public final ZField getPrototype()
	{
		return this.prototype;
	}

	void setPrototype(final ZField prototype)
	{
		this.prototype = prototype;
	}

	public final String getName()
	{
		return this.name;
	}

	public final ComponentModule getModule()
	{
		return this.module;
	}

	/**
	 * Moves this class to the given module; the caller registers it there.
	 */
	final void changeModule(ComponentModule newModule)
	{
		this.module = newModule;
	}

	/**
	 * Calls the visit method of the visitor that matches the kind of this class.
	 */
	final Object acceptZClassVisitor(ZClassVisitor visitor)
	{
		return switch (this)
		{
			case ArcZClass cl -> visitor.visitArcZClass(cl);
			case BigZClass cl -> visitor.visitBigZClass(cl);
			case CollectionZClass cl -> visitor.visitCollectionZClass(cl);
			case DecisionZClass cl -> visitor.visitDecisionZClass(cl);
			case GateZClass cl -> visitor.visitGateZClass(cl);
			case IOZClass cl -> visitor.visitIOZClass(cl);
			case PlaceZClass cl -> visitor.visitPlaceZClass(cl);
			case ResourcePoolZClass cl -> visitor.visitResourcePoolZClass(cl);
			case PortZClass cl -> visitor.visitPortZClass(cl);
			case TransitionZClass cl -> visitor.visitTransitionZClass(cl);
			default -> visitor.visitAbstractZClass(this);
		};
	}

	public final List<ZClass> superclasses()
	{
		return Collections.unmodifiableList(this.superclasses);
	}

	private boolean hasNoSuperclasses()
	{
		return this.superclasses.isEmpty();
	}

	final void addSuperclass(final ZClass cl)
	{
		// Duplicates are rejected, so each superclass appears once and removeSuperclass undoes
		// exactly one addSuperclass.
		if (this.superclasses.contains(cl))
		{
			throw new IllegalArgumentException("Class " + cl + " is already a superclass of " + this);
		}
		this.superclasses.add(cl);
		// Predecessors are recomputed before the field cache is dropped, so the next fields() call
		// collects from the new predecessor list.
		recomputePredecessors();
		invalidateFields();
	}

	final void removeSuperclass(final ZClass cl)
	{
		final boolean ok = this.superclasses.remove(cl);
		if (!ok)
		{
			throw new IllegalArgumentException(cl + " is not a superclass of " + this);
		}
		recomputePredecessors();
		invalidateFields();
	}

	boolean hasNoSubclasses()
	{
		return this.subclasses.isEmpty();
	}

	public final List<ZClass> subclasses()
	{
		return Collections.unmodifiableList(this.subclasses);
	}

	final void addSubclass(final ZClass cl)
	{
		if (this.subclasses.contains(cl))
		{
			throw new IllegalArgumentException(cl + "is already a subclass of " + this);
		}
		this.subclasses.add(cl);
	}

	final void removeSubclass(final ZClass cl)
	{
		final boolean ok = this.subclasses.remove(cl);
		if (!ok)
		{
			throw new IllegalArgumentException(cl + " is not a subclass of " + this);
		}
	}

	public List<ZClass> allSuccessors()
	{
		final ArrayList<ZClass> successors = new ArrayList<>();
		addInheritantsTo(successors);
		return successors;
	}

	private void addInheritantsTo(final List<ZClass> classes)
	{
		// Depth-first with the receiver first; a class reachable along two subclass paths is added
		// once per path. Example: D under both B and C, which are both under A, gives [A, B, D, C,
		// D].
		classes.add(this);
		subclasses().forEach(sub -> sub.addInheritantsTo(classes));
	}

	/**
	 * Has to be invoked whenever the superclasses of a ZClass change.
	 * Also recomputes the predecessors of all subclasses.
	 */
	void recomputePredecessors()
	{
		// With no superclasses the list is empty and does not hold the receiver; otherwise it
		// starts with the receiver. Example: C with superclasses A and B gives [C, A, A's
		// superclasses, B].
		if (hasNoSuperclasses())
		{
			this.predecessors = Collections.emptyList();
		}
		else
		{
			final Set<ZClass> set = new LinkedHashSet<>(16);
			addPredecessorsTo(set);
			this.predecessors = new ArrayList<>(set);
		}
		// Subclasses include our predecessors in their own list, so they must be recomputed after
		// ours.
		subclasses().forEach(ZClass::recomputePredecessors);
	}

	public boolean inheritsFrom(final ZClass cl)
	{
		// A class always inherits from itself, even when its predecessor list is empty.
		if ((this != cl) && !this.predecessors.contains(cl))
		{
			return false;
		}
		return true;
	}

	/**
	 * Adds the receiver and all predecessors to the given Set.
	 */
	void addPredecessorsTo(final Set<ZClass> set)
	{
		set.add(this);
		superclasses().forEach(superClass -> superClass.addPredecessorsTo(set));
	}

	/**
	 * The fields of the ZClass are usually determined by their superclasses.
	 */
	public final boolean hasField(final ZField field)
	{
		// Root classes use no cache: a field belongs to them only if its owner is this class.
		if (hasNoSuperclasses())
		{
			return hasOwnField(field);
		}

		if (this.fields == null)
		{
			this.fields = collectFields();
		}

		return this.fields.contains(field);
	}

	public final List<ZField> fields()
	{
		if (hasNoSuperclasses())
		{
			return ownFields();
		}

		if (this.fields == null)
		{
			this.fields = collectFields();
		}

		return this.fields;
	}

	private final List<ZField> collectFields()
	{
		final ArrayList<ZField> flds = new ArrayList<>(64);
		// Field order follows predecessor order, so own fields come first, then each superclass
		// branch depth-first. Example: C extends A and B gives C's fields, then A's, then B's.
		if (this.predecessors.isEmpty())
		{
			flds.addAll(ownFields());
		}
		else
		{
			this.predecessors.stream().forEach(preClass -> flds.addAll(preClass.ownFields()));
		}
		return Collections.unmodifiableList(new ArrayList<>(flds));
	}

	void invalidateFields()
	{
		// Only the cache is dropped, and it is rebuilt on the next fields() or hasField() call.
		// Every subclass cache contains our fields, so those caches are dropped too.
		this.fields = null;
		subclasses().forEach(ZClass::invalidateFields);
	}

	/**
	 * List that must not be retained.
	 */
	public List<ZField> ownFields()
	{
		return List.of();
	}

	public final boolean hasOwnField(final ZField field)
	{
		// Ownership is decided by the field's owner, not by membership in ownFields.
		if (field.getOwner() == this)
		{
			return true;
		}
		return false;
	}

	public int getFieldIndex(final ZField zField)
	{
		return ownFields().indexOf(zField);
	}

	void addOwnField(final ZField field)
	{
		throw new WrongClassException("Fields not supported by " + this);
	}

	void addOwnField(final ZField field, final int index)
	{
		throw new WrongClassException("Fields not supported by " + this);
	}

	void deleteOwnField(final ZField field)
	{
		throw new WrongClassException("Fields not supported by " + this);
	}

	public List<ZConnection> connections()
	{
		// Unlike fields, connections are not cached: with superclasses, each call builds a new
		// list in predecessor order.
		if (this.predecessors.isEmpty())
		{
			return ownConnections();
		}
		return this.predecessors.stream()
				.flatMap(preClass -> preClass.ownConnections().stream())
				.collect(Collectors.toList());
	}

	public boolean hasConnection(final ZConnection connection)
	{
		if (this.predecessors.isEmpty())
		{
			return hasOwnConnection(connection);
		}
		return this.predecessors.stream()
				.anyMatch(preClass -> preClass.hasOwnConnection(connection));
	}

	public List<ZPath> connectedPaths(final ZPath path)
	{
		// The path must be valid under this class; any other path throws before the lookup.
		if (!path.isCorrectUnder(this))
		{
			throw new IllegalArgumentException(path + " is not nunder " + this);
		}

		if (this.predecessors.isEmpty())
		{
			return getOwnConnectedPaths(path);
		}
		return this.predecessors.stream().flatMap(preClass -> preClass.getOwnConnectedPaths(path).stream())
				.collect(Collectors.toList());
	}

	public List<ZConnection> ownConnections()
	{
		return List.of();
	}

	void updateOwnConnections()
	{
		// ignore
	}

	public boolean hasOwnConnection(final ZConnection connection)
	{
		return false;
	}

	int getConnectionIndex(final ZConnection connection)
	{
		// Both ends must be valid under this class; the index is -1 when the connection is valid
		// but not owned here.
		if (connection.pathA().isCorrectUnder(this) && connection.pathB().isCorrectUnder(this))
		{
			return ownConnections().indexOf(connection);
		}
		else
		{
			throw new IllegalArgumentException("Connection " + connection + " is not correct for zClass " + this);
		}
	}

	void addOwnConnection(final ZConnection connection)
	{
		throw new WrongClassException("Connections not supported by " + this);
	}

	void addOwnConnection(final ZConnection connection, final int index)
	{
		throw new WrongClassException("Connections not supported by " + this);
	}

	void deleteOwnConnection(final ZConnection connection)
	{
		throw new WrongClassException("Connections not supported by " + this);
	}

	List<ZPath> getOwnConnectedPaths(final ZPath path)
	{
		return List.of();
	}

	/**
	 * Only process classes will respond to this method with true.
	 */
	public boolean isProcessZClass()
	{
		return false;
	}

	void setProcessZClass(final boolean value)
	{
		// The base class accepts only the value it already reports, so false does nothing and true
		// throws.
		if (value != isProcessZClass())
		{
			throw new WrongClassException("Process flag not supported by " + this);
		}
	}

	/**
	 * The list of ZClasses that may be stored in this ZClass.
	 * Important: You are not allowed to retain this list, because it may represent an
	 * internal instance variable.
	 */
	public List<ZClass> ownFriends()
	{
		return List.of();
	}

	ZField newField()
	{
		return new ZField(this);
	}

	boolean requiresPermanent()
	{
		return false;
	}

	PermanentZObject newPermanentZObject(final PermanentZObject supernode, final ZField field)
	{
		return new PermanentZObject(supernode, field);
	}

	boolean canConnectTo(final Set<ZClass> set)
	{
		// A class without superclasses answers false, since anyMatch on an empty stream is false.
		return superclasses().stream().anyMatch(superClass -> superClass.canConnectTo(set));
	}

	public boolean isTextPort()
	{
		return false;
	}

	/**
	 * Searches along the superclasses for the first field with the given aspect.
	 */
	public ZField fieldWithAspect(final String aspect)
	{
		// The class's own registration in the module wins. Otherwise superclasses are searched
		// depth-first in list order, and the result is the first hit or null.
		final ZField field = getModule().getField(this, aspect);
		if (field != null)
		{
			return field;
		}
		return superclasses().stream()
				.map(superClass -> superClass.fieldWithAspect(aspect))
				.filter(Objects::nonNull)
				.findFirst()
				.orElse(null);
	}

	public String getInfoClassName()
	{
		return null;
	}

	void setInfoClassName(final String infoClassName)
	{
		throw new WrongClassException(this + " does not support editors");
	}

	PermanentZObject adHocObject(final ZObjectManager manager, final String addHocName)
	{
		final ZField newField = newField();
		newField.setName(addHocName);
		return new PermanentZObject(manager, newField);
	}

	public final Valency getValency()
	{
		if (this.valency == null)
		{
			this.valency = initValency();
		}
		return this.valency;
	}

	protected Valency initValency()
	{
		return new Valency(0, 0);
	}

	public final boolean isLegalFootKey()
	{
		// With the default valency of (0, 0), a class is not a legal foot key.
		if (getValency().getMax() != 0)
		{
			return true;
		}
		return false;
	}

	int moveOwnFieldToIndex(final ZField field, final int index)
	{
		throw new ObjectLostException(this + " does not own " + field);
	}

	public List<ZField> getTextPorts()
	{
		return fields().stream()
				.filter(ZField::isTextPort)
				.collect(Collectors.toList());
	}

	public final String getClassId()
	{
		return this.classId;
	}

	final void copySomeClassProperties(final ZClass oldClass, final Map<ZField, ZField> gateMap)
	{
		// The view is cloned so the two classes do not share one view. If setInfoClassName is not
		// overridden, the last step throws WrongClassException after the first two steps have run.
		getPrototype().quietlyCopyVisualAndText(oldClass.getPrototype(), gateMap);
		setInternalView(oldClass.getInternalView().clone());
		setInfoClassName(oldClass.getInfoClassName());
	}

	/**
	 * This information may be used to find out the arc compatibility of classes.
	 * @return The ZClass method returns null.
	 */
	public ArcType getArcType()
	{
		return null;
	}

	void setArcType(final ArcType type)
	{
		// The base class accepts only null; any arc type throws.
		if (type != null)
		{
			throw new WrongClassException(this + " cannot be an arc class");
		}
	}

	/**
	 * Determines whether this class belongs to the standard module.
	 * @return <tt>true</tt> iff the module of this class is the standard module
	 */
	public boolean isStandard()
	{
		if (getModule() == StandardModule.getInstance())
		{
			return true;
		}
		return false;
	}

	public ProcessKind getProcessKind()
	{
		// Non-process classes return null here, not NORMAL.
		if (!isProcessZClass())
		{
			return null;
		}

		final ZField textPort = fieldWithAspect(Aspects.B_PROCESS_KIND);
		if (textPort != null)
		{
			final String type = getPrototype().getText(textPort);
			// An empty text, a missing aspect field, or text that is not the exact name of a
			// ProcessKind constant all fall back to NORMAL.
			if (type != null && type.length() > 0)
			{
				try {
					return ProcessKind.valueOf(type);
				} catch (Exception e) {
					// parsing failure, return the default normal process kind.
				}
			}
		}

		return ProcessKind.NORMAL;
	}
}
