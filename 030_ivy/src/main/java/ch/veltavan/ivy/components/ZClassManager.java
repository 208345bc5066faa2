package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.exception.ReadOnlyException;
import ch.veltavan.ivy.components.more.Valency;
import ch.veltavan.ivy.components.more.ZClassDelta;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.util.collections.BackEnumeration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This Manager basically only exists in order to make building classes an atomic operation.
 * Building a Component that takes several method calls may be interrupted and
 * left in an inconsistent state.
 * To work around this problem, this Manager collects all the
 * model-changing operations atomically.
 */
class ZClassManager
{
	/**
	 * Kept so that each class comes after the classes it inherits from or holds fields of;
	 * rearrangeClasses moves required classes ahead of their clients.
	 */
	private final List<ZClass> classes = new ArrayList<>();
	/**
	 * The classes from the index above this border are special system classes and may (must!)
	 * be deleted without leaving a trace in the client's model. The special classes are only
	 * built and consistently deleted by the ZClassManager.
	 */
	private int normalClasses;
	/**
	 * Default observer that ignores all notifications.
	 */
	private ZClassManagerObserver observer = new ZClassManagerObserver() {

		@Override
		public void buildFieldUpdate(final ZField newField) {
			// ignore
		}

		@Override
		public void deleteFieldUpdate(final ZClass ownerClass, final ZField deletedField) {
			// ignore
		}

		@Override
		public void fieldOrderUpdate(final ZClass owner) {
			// ignore
		}

		@Override
		public void buildInheritanceUpdate(final ZClass newSuperclass) {
			// ignore
		}
	};

	ZClassManager()
	{
		super();
	}

	@Override
	public String toString()
	{
		return "ZClassManager (" + this.classes.size() + " classes)";
	}

	synchronized void setObserver(final ZClassManagerObserver o)
	{
		this.observer = o;
	}

	final synchronized List<ZClass> allClasses()
	{
		return Collections.unmodifiableList(new ArrayList<>(this.classes));
	}

	/**
	 * Static synchronized locks the class object, not the manager. A javaClass without an
	 * accessible no-argument constructor yields a BigZClass instead.
	 */
	private static synchronized ZClass privateBuildClass(final ComponentModule module, final String id, final String
			name, final Class<? extends ZClass> javaClass)
	{
		ZClass newClass;

		try {
			newClass = javaClass.getDeclaredConstructor().newInstance();
		}
		catch (final ReflectiveOperationException ex) {
			newClass = new BigZClass();
		}

		newClass.initializeZClass(module, id, name);
		return newClass;
	}

	final synchronized void rememberClass(final ZClass cl)
	{
		// Normal classes are inserted at the border index, ahead of the special classes that
		// rememberSpecialClass appends at the end.
		this.classes.add(this.normalClasses, cl);
		this.normalClasses++;
		// A subclass restored by undo is known again to the outer superclasses that deleteClass
		// dropped it from.
		cl.superclasses().stream().filter(superClass -> !superClass.subclasses().contains(cl))
				.forEach(superClass -> superClass.addSubclass(cl));
	}

	private synchronized void rememberSpecialClass(final ZClass cl)
	{
		this.classes.add(cl);
	}

	ZClass getPrototypeHolder(final ComponentModule module)
	{
		ZClass cl = module.getPrototypeHolder();
		if (cl != null)
		{
			return cl;
		}
		module.setChanged(true);
		// Built directly rather than through buildSpecialClass. createPrototype would call back
		// here before the holder is stored and recurse, so the holder gets no prototype.
		cl = privateBuildClass(module, ">Proto", ">Proto", CollectionZClass.class);
		rememberSpecialClass(cl);
		module.setPrototypeHolder(cl);
		return cl;
	}

	/**
	 * Builds a class, initially without superclasses.
	 * @param module The module of the newly built class.
	 * @param name The name of the newly built class.
	 * @param javaClass The class of the newly built class.
	 * @return The built class.
	 */
	public final ZClass buildClass(final ComponentModule module, final String name, final Class<? extends ZClass> javaClass)
	{
		return buildClass(module, null, name, javaClass);
	}

	synchronized ZClass buildClass(final ComponentModule module, final String id, final String name, final Class<? extends ZClass> javaClass)
	{
		final ZClass newClass = privateBuildClass(module, id, name, javaClass);
		rememberClass(newClass);
		createPrototype(newClass);
		return newClass;
	}

	synchronized ZClass buildSpecialClass(final ComponentModule module, final String name, final Class<? extends ZClass> javaClass)
	{
		final ZClass newClass = privateBuildClass(module, null, name, javaClass);
		rememberSpecialClass(newClass);
		createPrototype(newClass);
		return newClass;
	}

	private void createPrototype(final ZClass newClass)
	{
		final ZClass ph = getPrototypeHolder(newClass.getModule());
		try {
			// The prototype is a field of the module's holder class, typed by the new class. If it
			// cannot be built, the class keeps a null prototype.
			final ZField newField = privateBuildField(newClass.getName(), null, newClass, ph);
			newClass.setPrototype(newField);
		}
		catch (final ConstraintException allFieldsWouldntFit) {
			// ignore
		}
	}

	public synchronized void deleteClass(final ZClass cl, final List<ZClassDelta> delta)
	{
		final List<ZClass> successors = cl.allSuccessors();

		// Fields typed by the class or any successor are removed first. On ReadOnlyException the
		// delta is replayed and the exception rethrown, with the class list untouched.
		try {
			// remove fields
			deleteFieldsOfType(successors, delta);

		} catch (final ReadOnlyException ex) {
			// something has gone wrong -> rollback
			if (delta != null)
			{
				performUndo(delta);
			}
			throw ex;
		}

		for (ZClass successor : successors) {
			// remove the class
			final int index = this.classes.indexOf(successor);
			if (index == -1) {
				throw new ObjectLostException("Attempting to delete " + successor + " twice");
			}
			this.classes.remove(index);
			// Removing an entry below the border moves the border down by one, so special classes
			// stay after it.
			if (index < this.normalClasses)
			{
				this.normalClasses--;
			}
		}

		// remove inheritances; a deleted subclass leaves the superclasses outside the deleted set,
		// but keeps its own links so that undo can restore it with its subclasses
		cl.superclasses().forEach(superClass -> deleteInheritance(cl, superClass));
		successors.forEach(successor -> successor.superclasses().stream()
				.filter(superClass -> !successors.contains(superClass) && superClass.subclasses().contains(successor))
				.forEach(superClass -> superClass.removeSubclass(successor)));
	}

	synchronized void deleteContentsOfModules(final Collection<ComponentModule> modules)
	{
		final List<ZClass> oldClasses = new ArrayList<>(this.classes);

		// Required classes precede their clients, so walking backwards deletes subclasses and
		// clients first. The copy is needed because deleteClass removes entries.
		Collections.reverse(oldClasses);
		oldClasses.stream().filter(cl -> modules.contains(cl.getModule())).forEach(cl -> deleteClass(cl, null));
	}

	// queues cl if it is positioned after the client; a class at the client's own position means a cycle
	private void addToQueueIfNecessary(final ZClass cl, final Deque<ZClass> queue, final int clientIndex)
	{
		// Classes before the client need no move; reaching the client itself means the dependency
		// leads back to it.
		final int i = this.classes.indexOf(cl);
		if (i == clientIndex)
		{
			throw new ConstraintException("Cycle of zClasses involving " + cl);
		}
		if (i > clientIndex)
		{
			queue.addLast(cl);
		}
	}

	private List<ZClass> collectRequiredClasses(final ZClass serverClass, final ZClass clientClass, final int clientIndex)
	{
		if (clientIndex == -1)
		{
			throw new ObjectLostException(clientClass + " has probably been deleted (collectRequiredClasses)");
		}

		// Breadth-first over superclasses and field types. Only classes behind the client are
		// followed, and a class may be collected more than once.
		final Deque<ZClass> queue = new LinkedList<>();

		final List<ZClass> result = new ArrayList<>();
		/*
		 * build the queue so that it contains all the
		 * classes which serverClass depends upon.
		 */
		addToQueueIfNecessary(serverClass, queue, clientIndex);
		// collect all the super- and server classes
		// that are required by the serverClass
		while (!queue.isEmpty())
		{
			final ZClass c = queue.removeFirst();
			result.add(c);
			c.superclasses().forEach(superClass -> addToQueueIfNecessary(superClass, queue, clientIndex));
			c.fields().forEach(field -> addToQueueIfNecessary(field.getZClass(), queue, clientIndex));
		}
		return result;
	}

	/**
	 * Checks whether serverClass required by clientClass is positioned after clientClass.
	 * If so, a rearrangement is performed in the classes List.
	 * @param serverClass
	 *        the class required by clientClass
	 * @param clientClass
	 *        the client requiring serverClass
	 */
	private synchronized void rearrangeClasses(final ZClass serverClass, final ZClass clientClass)
	{
		final int clientIndex = this.classes.indexOf(clientClass);
		final int serverIndex = this.classes.indexOf(serverClass);
		// Nothing to do if the client is unknown or the server already precedes it.
		if ((clientIndex < 0) || (serverIndex < clientIndex))
		{
			return;
		}

		// the set of classes which must be moved before clientClass
		final List<ZClass> requiredClasses = collectRequiredClasses(serverClass, clientClass, clientIndex);

		// move classes
		for (final ZClass cl : requiredClasses) {
	        // Each class is inserted at the client's old index, which reverses the collection
	        // order. Example: collected [S, T] ends as T, S, client, so T, which S requires, comes
	        // first.
	        this.classes.remove(cl);
	        this.classes.add(clientIndex, cl);
		}
	}

	/**
	 * The reorder runs first, so a cycle throws ConstraintException before the module is marked or
	 * the field added.
	 */
	private ZField privateBuildField(final String name, final String id, final ZClass type, final ZClass bigClass)
	{
		// check and run preparations
		rearrangeClasses(type, bigClass);

		bigClass.getModule().setChanged(true);

		// create the descriptor for the new field
		final ZField newField = type.newField();
		newField.setName(name);

		// add the new field
		bigClass.addOwnField(newField);

		bigClass.getModule().putField(id, newField);

		return newField;
	}

	synchronized ZField buildField(final String name, final String id, final ZClass type, final ZClass bigClass)
	{
		ZField newField;
		// To rebuild a prototype, the old one is deleted first and its visual attributes are
		// carried over. The prototype stays null until the new field exists.
		if (bigClass == getPrototypeHolder(type.getModule()))
		{
			// a new prototype field for the class (organized by the >Proto class): just copy the visual stuff
			final VisualAttr vAttr = type.getPrototype().getVisualAttr();
			deleteField(type.getPrototype(), null);
			type.setPrototype(null);
			newField = privateBuildField(name, id, type, bigClass);
			newField.setVisualAttr(vAttr);
			type.setPrototype(newField);
		}
		else
		{
			newField = privateBuildField(name, id, type, bigClass);
		}

		this.observer.buildFieldUpdate(newField);
		return newField;
	}

	synchronized void deleteField(final ZField field, final List<ZClassDelta> delta)
	{
		final ZClass owner = field.getOwner();
		if (owner == null)
		{
			return; // field has already been deleted
		}

		// the connections involving the field have to be deleted, too
		deleteConnectionsInvolving(field, delta);

		// The index is taken before removal so undo can reinsert the field at the same place. With
		// a null delta, nothing is recorded.
		final ZClassDelta d = new ZClassDelta(owner);
		final int index = owner.getFieldIndex(field);
		d.addField(field, index);
		if (delta != null)
		{
			delta.add(d);
		}

		final ComponentModule module = owner.getModule();
		module.forgetField(field);

		// don't warn me; just do
		owner.deleteOwnField(field);
		this.observer.deleteFieldUpdate(owner, field);
	}

	/**
	 * Checks whether bigClass could hold a field of the given type
	 * without creating a cycle of classes.
	 */
	synchronized boolean acceptsField(final ZClass type, final ZClass bigClass)
	{
		try
		{
			// A dry run: collecting throws on a cycle but moves nothing. A bigClass missing from
			// the list throws ObjectLostException, which is not caught here.
			collectRequiredClasses(type, bigClass, this.classes.indexOf(bigClass));
		}
		catch (final ConstraintException ex)
		{
			return false;
		}

		return true;
	}

	private void deleteFieldsOfType(final List<ZClass> types, final List<ZClassDelta> delta)
	{
		for (final ZClass bigClass : allClasses())
		{
			for (final ZField field : bigClass.ownFields())
			{
				if (types.contains(field.getZClass()))
				{
					bigClass.getModule().setChanged(true);
					deleteField(field, delta);
				}
			}
		}
	}

	synchronized ZConnection connect(final ZField fieldA, final ZField subA, final ZField fieldB, final ZField subB, final ZClass bigClass)
	{
		// The check runs before anything changes, so a mismatch leaves the module unmarked.
		if (!subA.canConnectTo(subB))
		{
			throw new ConstraintException("Connectivity kinds of " + subA + " and " + subB +  " do not match");
		}

		bigClass.getModule().setChanged(true);

		final ZPath pathA = new ZPath(fieldA, subA);
		final ZPath pathB = new ZPath(fieldB, subB);

		final ZConnection newConnection = new ZConnection(pathA, pathB);
		// don't warn me; just do
		bigClass.addOwnConnection(newConnection);

		return newConnection;
	}

	synchronized ZConnection connect(final ZField fieldA, final ZField subA, final ZField fieldB, final ZField subB,
			final ZClass bigClass, final int position)
	{
		if (!subA.canConnectTo(subB))
		{
			throw new ConstraintException("Connectivity kinds of " + subA + " and " + subB +  " do not match");
		}

		bigClass.getModule().setChanged(true);

		final ZPath pathA = new ZPath(fieldA, subA);
		final ZPath pathB = new ZPath(fieldB, subB);

		final ZConnection newConnection = new ZConnection(pathA, pathB);
		// don't warn me; just do
		bigClass.addOwnConnection(newConnection, position);

		return newConnection;
	}

	final synchronized void deleteConnection(final ZConnection connection, final ZClass bigClass)
	{
		bigClass.deleteOwnConnection(connection);
	}

	private void deleteConnectionsInvolving(final ZField field, final List<ZClassDelta> delta)
	{
		for (final ZClass cl : allClasses())
		{
			ZClassDelta d = null;
			// Iterates a copy because deleteConnection removes from the class's own list; each
			// index is read before its removal.
			for (final ZConnection conn : new ArrayList<>(cl.ownConnections()))
			{
				if (conn.contains(field))
				{
					if (d == null)
					{
						d = new ZClassDelta(cl);
					}
					final int cIndex = cl.getConnectionIndex(conn);
					d.addConnection(conn, cIndex);
					cl.getModule().setChanged(true);
					deleteConnection(conn, cl);
				}
			}
			if ((d != null) && (delta != null))
			{
				delta.add(d);
			}
		}
	}

	synchronized void makeInherit(final ZClass subclass, final ZClass superclass)
	{
		// Also returns when both are the same class, since a class inherits from itself.
		if (subclass.inheritsFrom(superclass))
		{
			return; // inheritance exists, save some work
		}

		// check and run preparations
		rearrangeClasses(superclass, subclass);

		subclass.getModule().setChanged(true);

		// perhaps adapt valency
		synchronized (ZClassManager.class)
		{
			subclass.getValency().inheritFrom(superclass.getValency());
		}

		// perform inheritance
		superclass.addSubclass(subclass);
		subclass.addSuperclass(superclass);
		this.observer.buildInheritanceUpdate(superclass);
	}

	synchronized void deleteInheritance(final ZClass subclass, final ZClass superclass)
	{
		subclass.removeSuperclass(superclass);
		superclass.removeSubclass(subclass);
	}

	/**
	 * Locks the class object, not a manager. The new bounds are narrowed by every superclass, then
	 * pushed down to all successors, cl included.
	 */
	static final synchronized void setValency(final ZClass cl, final int minValency, final int maxValency)
	{
		// mark all successors as changed (note that cl itself is a member of the successors list).
		for (final ZClass sub : cl.allSuccessors())
		{
			sub.getModule().setChanged(true);
		}
		final Valency valency = cl.getValency();
		valency.setMinAndMax(minValency, maxValency);

		// adapt this class' valency to its superclasses
		for (final ZClass sup : cl.superclasses())
		{
			valency.inheritFrom(sup.getValency());
		}

		// adapt all successors valency to this class
		for (final ZClass sub : cl.allSuccessors())
		{
			sub.getValency().inheritFrom(valency);
		}
	}

	void performUndo(final List<ZClassDelta> delta)
	{
		// Deltas are replayed backwards in two passes, fields before connections, because a
		// connection's paths refer to fields that must exist again.
		BackEnumeration enumeration = new BackEnumeration(delta);
		while (enumeration.hasMoreElements())
		{
			final ZClassDelta d = (ZClassDelta) enumeration.nextElement();
			final ZClass bigClass = d.zClass();
			final Iterator<ZField> iter = d.fields();
			while (iter.hasNext()) {
				final ZField field = iter.next();

				final ZClass type = field.getZClass();

				// the rearrangement may fail here
				try
				{
					// A failed rearrangement is ignored; the field is restored at its recorded
					// index anyway.
					rearrangeClasses(type, bigClass);
				}
				catch (final ConstraintException ex)
				{
					// nothing
				}

				bigClass.getModule().setChanged(true);

				bigClass.addOwnField(field, d.getFieldIndex(field));
				bigClass.getModule().putField(d.getFieldIdentifier(field), field);
				this.observer.buildFieldUpdate(field);
			}
		}

		// restore all connections
		enumeration = new BackEnumeration(delta);
		while (enumeration.hasMoreElements())
		{
			final ZClassDelta d = (ZClassDelta) enumeration.nextElement();
			final ZClass bigClass = d.zClass();
			final Iterator<ZConnection> iter = d.connections();
			while (iter.hasNext())
			{
				final ZConnection conn = iter.next();
				bigClass.addOwnConnection(conn, d.getConnectionIndex(conn));
			}
		}
	}

	int moveOwnFieldToIndex(final ZField field, final int index)
	{
		final ZClass owner = field.getOwner();
		// If the owner's move throws, the observer is not notified.
		final int oldIndex = owner.moveOwnFieldToIndex(field, index);
		this.observer.fieldOrderUpdate(owner);
		return oldIndex;
	}
}
