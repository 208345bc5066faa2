package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.TreeJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.ITreeChangeListener;
import ch.veltavan.ivy.scripting.objects.util.IdentityPair;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.Mutable;
import ch.veltavan.ivy.scripting.objects.util.TreeChangedEvent;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

/**
 * A simple tree class.
 */
@Mutable(true)
@PublicAPI
@XmlJavaTypeAdapter(TreeJaxbAdapter.class)
public class Tree extends NestedObject implements Iterable<Tree> {
	private static final long serialVersionUID = 1L;

	/** Value of this node. */
	private Object fValue;

	/**
	 * Parent of this tree.
	 */
	private Tree fParent;

	/**
	 * Children of this tree.
	 */
	private List<Tree> fChildren;

	/**
	 * Listeners informed about changes of this node and of all nodes below it (e.g. by the widgets
	 * showing the tree); not serialized.
	 */
	private transient java.util.List<ITreeChangeListener> fTreeChangeListeners;

	/**
	 * Walks this node and its whole subtree in preorder. The stack holds one iterator per level
	 * still in progress. It starts with a one-element list, so the root itself is returned first.
	 */
	final class PreorderIterator implements Iterator<Tree> {

		protected Stack<Iterator<Tree>> stack;
		private Tree currentIteratorNode = null;

		public PreorderIterator(Tree rootNode) {
			ArrayList<Tree> rootList = new ArrayList<>(1);
			rootList.add(rootNode);
			this.stack = new Stack<Iterator<Tree>>();
			this.stack.push(rootList.iterator());
		}

		@Override
		public boolean hasNext() {
			// Every iterator left on the stack still has elements, so an empty stack is the only
			// end state. Calling next() there fails in Stack.peek with EmptyStackException.
			if ((!this.stack.empty()) && (this.stack.peek().hasNext())) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public Tree next() {
			Iterator<Tree> i = this.stack.peek();
			Tree node = (i.next());
			// getChildren returns a copy, so the iterator walks snapshots of the child lists.
			// Removing the returned node does not disturb it. That node's children were already
			// pushed, so they are still returned after a remove().
			Iterable<Tree> nodeChildren = node.getChildren();
			Iterator<Tree> childrenIterator = nodeChildren.iterator();
			// Popping before pushing keeps the children's iterator on top, so children come before
			// the remaining siblings. In the other order the pop would discard the children's
			// iterator instead.
			if (!i.hasNext()) {
				this.stack.pop();
			}
			if (childrenIterator.hasNext()) {
				this.stack.push(childrenIterator);
			}

			this.currentIteratorNode = node;
			return this.currentIteratorNode;
		}

		@Override
		public void remove() {
			// remove() is allowed once per next(); a second call throws.
			if (this.currentIteratorNode != null) {
				this.currentIteratorNode.removeFromParent();
				this.currentIteratorNode = null;
			} else {
				throw new IllegalStateException("The node waas already removed.");
			}
		}
	}

	/**
	 * Only a flag for callers; none of the add or create methods here checks it.
	 */
	private boolean fMayHaveChildren = true;
	private String fInfo = IvyDefaultValues.DEFAULT_STRING;

	@PublicAPI
	public Tree() {
		// Empty Tree
	}

	@PublicAPI
	public Tree(Object aValue) {
		this(aValue, null);
	}

	@PublicAPI
	public Tree(Object aValue, String anInfo) {
		this(aValue, anInfo, true);
	}

	@PublicAPI
	public Tree(Object aValue, String anInfo, boolean mayHaveChildren) {
		fValue = aValue;
		fMayHaveChildren = mayHaveChildren;
		setInfo(anInfo);
	}

	/**
	 * Builds the tree from flat records linked by key and parent key. Records whose parent key is
	 * null are roots. Exactly one root becomes this node. Several roots become children of this
	 * node, which then keeps a null value and the default info. Keys are matched through a
	 * HashMap, so key and parent key values must be equal under equals: an Integer 1 and a Long 1
	 * do not link.
	 */
	Tree(Recordset recordset, String keyField, String parentKeyField, String valueField, String infoField,
			String _info) {
		/** key(Object)-> List of records describing the children of that key */
		Map<Object, java.util.List<Record>> parentKeys = new HashMap<>();
		// Groups every record by its parent key in one pass, so each level is a single lookup.
		// Records with the same parent keep recordset order.
		for (Record record : recordset.getRecords()) {
			Object parentKey = record.getField(parentKeyField);
			Object key = record.getField(keyField);
			if (key == null) {
				throw new IllegalArgumentException("Record does not have valid key value");
			}
			java.util.List<Record> childNodes = parentKeys.computeIfAbsent(parentKey, o -> new ArrayList<>());
			childNodes.add(record);
		}

		java.util.List<Record> childNodes = parentKeys.get(null);
		if (childNodes == null || childNodes.size() == 0) {
			throw new IllegalArgumentException("Recordset does not contain a record that has a parent key value that is null");
		}
		Object key;
		// With several roots the lookup key stays null, so the roots themselves are attached below
		// this node.
		if (childNodes.size() > 1) {
			key = null;
		} else {
			Record child = childNodes.get(0);
			if (valueField == null) {
				fValue = child;
			} else {
				fValue = child.getField(valueField);
			}

			key = child.getField(keyField);
			setInfo(_info);
			// A fixed info takes precedence over the info field, here and for every descendant.
			if (_info != null) {
				setInfo(_info);
			} else if (infoField != null) {
				setInfo(child.getField(infoField).toString());
			}
		}

		createChildrenQuietly(key, parentKeys, keyField, valueField, infoField, _info);
	}

	/**
	 * Appends the records registered under key, then recurses into each new child with that
	 * record's own key, building the subtree depth first. If several records share a key, the
	 * children of that key appear under each of them.
	 */
	private void createChildrenQuietly(Object key, Map<Object, java.util.List<Record>> parentKeys, String keyField,
			String valueField, String infoField, String _info) {
		java.util.List<Record> childNodes = parentKeys.get(key);
		if (childNodes == null || childNodes.size() == 0) {
			return;
		}
		for (Record record : childNodes) {
			final String childInfo;
			if (_info != null) {
				childInfo = _info;
			} else if (infoField != null) {
				childInfo = record.getField(infoField).toString();
			} else {
				childInfo = null;
			}

			final Object childValue;
			if (valueField == null) {
				childValue = record;
			} else {
				childValue = record.getField(valueField);
			}

			Tree child = createChildQuietly(Integer.MAX_VALUE, childValue, childInfo, true);
			key = record.getField(keyField);
			child.createChildrenQuietly(key, parentKeys, keyField, valueField, infoField, _info);
		}
	}

	/**
	 * Returns the parent of this tree.
	 * 
	 * @return parent
	 */
	@PublicAPI
	public Tree getParent() {
		return fParent;
	}

	/**
	 * Returns the value of this node.
	 * 
	 * @return value
	 */
	@PublicAPI
	public Object getValue() {
		return fValue;
	}

	/**
	 * Sets the value of this node.
	 * 
	 * @param newValue
	 */
	@PublicAPI
	public void setValue(Object newValue) {
		fValue = newValue;
		fireTreeChanged(TreeChangedEvent.valueChanged(this));
	}

	/**
	 * Returns the info of this node.
	 * 
	 * @return info.
	 */
	@PublicAPI
	public String getInfo() {
		return fInfo;
	}

	/**
	 * Sets the info of this node.
	 * 
	 * @param newInfo
	 */
	@PublicAPI
	public void setInfo(String newInfo) {
		// Null is stored as the default string, so getInfo returns null only after initialize was
		// given null.
		fInfo = (newInfo == null) ? IvyDefaultValues.DEFAULT_STRING : newInfo;
		fireTreeChanged(TreeChangedEvent.infoChanged(this));
	}

	/**
	 * Returns whether this node may have children.
	 * 
	 * @return false, if this node can't have children.
	 */
	public boolean isMayHaveChildren() {
		return fMayHaveChildren;
	}

	/**
	 * Sets whether the node can have children.
	 * 
	 * @param mayHaveChildren
	 */
	@PublicAPI
	public void setMayHaveChildren(boolean mayHaveChildren) {
		fMayHaveChildren = mayHaveChildren;
		fireTreeChanged(TreeChangedEvent.changedAll(this));
	}

	/**
	 * Returns the number of children.
	 * 
	 * @return number of children
	 */
	@PublicAPI
	public int getChildCount() {
		return fChildren == null ? 0 : fChildren.size();
	}

	/**
	 * Out-of-range indexes give null instead of throwing.
	 */
	@PublicAPI
	public Tree getChildAt(int index) {
		if (fChildren == null) {
			return null;
		}
		return (index >= 0 && index < fChildren.size()) ? fChildren.get(index) : null;
	}

	/**
	 * Removes the subtree at the specified index from this node's children and
	 * sets the parent node of the child to null.
	 * 
	 * @param index
	 *          the index in this node's child array of the child to remove
	 * @return the node removed from this node's child array
	 */
	@PublicAPI
	public Tree removeChildAt(int index) {
		// Without a child list any index gives null.
		if (fChildren == null) {
			return null;
		}
		Tree oldChild = fChildren.remove(index);
		if (oldChild != null) {
			oldChild.fParent = null;
			fireTreeChanged(TreeChangedEvent.childrenRemoved(this, new Tree[] {oldChild}, new int[] {index}));
		}
		return oldChild;
	}

	/**
	 * Removes this node from its parent.
	 */
	@PublicAPI
	public void removeFromParent() {
		if (fParent != null) {
			fParent.remove(this);
		}
	}

	/**
	 * Removes <code>aChild</code> from this node's children and sets the child's
	 * parent to null. If <code>aChild</code> was not a child of this node, this
	 * method throws an IllegalArgumentException.
	 * 
	 * @param aChild
	 */
	@PublicAPI
	public void remove(Tree aChild) {
		if (aChild == null) {
			throw new IllegalArgumentException("argument is null");
		}

		if (!isNodeChild(aChild)) {
			throw new IllegalArgumentException("argument is not a child");
		}
		removeChildAt(getIndex(aChild)); // linear search
	}

	/**
	 * Removes all children from this node and sets the parent's of all children
	 * to null.
	 */
	@PublicAPI
	public void removeAllChildren() {
		// Removing from the last index down keeps the indexes of the children still to be removed
		// unchanged.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			removeChildAt(i);
		}
	}

	/**
	 * Creates children with the passed values.
	 * 
	 * @param values
	 *          the children values
	 * @return a List of the new children created
	 */
	@PublicAPI
	public List<Tree> createChildren(List<?> values) {
		return createChildren(values, (String) null);
	}

	/**
	 * Creates children with the passed values and a single info for each node.
	 * 
	 * @param values
	 *          the children values
	 * @param _info
	 *          the info for each child to create
	 * @return a List of the new children created
	 */
	@PublicAPI
	public List<Tree> createChildren(List<?> values, String _info) {
		return createChildrenAt(getChildCount(), values, _info);
	}

	/**
	 * Creates children with the passed values and corresponding info.
	 * 
	 * @param values
	 *          the children values
	 * @param infos
	 *          the children info
	 * @return a List of the new children created
	 */
	@PublicAPI
	public List<Tree> createChildren(List<?> values, List<String> infos) {
		return createChildrenAt(getChildCount(), values, infos, null);
	}

	/**
	 * Creates children with the passed values, corresponding info and children
	 * flag.
	 * 
	 * @param values
	 *          the children values
	 * @param infos
	 *          the children info
	 * @param mayHaveChildrenList
	 *          the specifier if the corresponding child can have children
	 * @return a List of the new children created
	 */
	@PublicAPI
	public List<Tree> createChildren(List<?> values, List<String> infos, List<Boolean> mayHaveChildrenList) {
		return createChildrenAt(getChildCount(), values, infos, mayHaveChildrenList);
	}

	/**
	 * Creates children with the passed values at a specified position.
	 * 
	 * @param index
	 *          the position for inserting the new children
	 * @param values
	 *          the children values
	 * @return a List of the new children created
	 */
	@PublicAPI
	public List<Tree> createChildrenAt(int index, List<?> values) {
		return createChildrenAt(index, values, (String) null);
	}

	/**
	 * Creates children with the passed values at a specified position and a single
	 * info for each node.
	 * 
	 * @param index
	 *          the position for inserting the new children
	 * @param values
	 *          the children values
	 * @param _info
	 *          the info for each child to create
	 * @return a List of the new children created
	 */
	@PublicAPI
	public List<Tree> createChildrenAt(int index, List<?> values, String _info) {
		if (values == null) {
			return null;
		} else if (values.size() == 0) {
			return List.create(Tree.class);
		}
		List<Tree> result = List.create(Tree.class);

		// Children are inserted one after another from the clamped index, so they keep the order
		// of values. A null values list returns null; an empty one returns a new empty list.
		index = (index < 0) ? 0 : Math.min(index, getChildCount());
		int i = index;
		for (Object newValue : values) {
			Tree newChild = createChildQuietly(i++, newValue, _info, true);
			result.add(newChild);
		}
		fireChildrenInserted(index, result);
		return result;
	}

	/**
	 * Creates children with the passed values at a specified position and
	 * corresponding info.
	 * 
	 * @param index
	 *          the position for inserting the new children
	 * @param values
	 *          the children values
	 * @param infos
	 *          the children info
	 * @return a List of the new children created
	 */
	@PublicAPI
	public List<Tree> createChildrenAt(int index, List<?> values, List<String> infos) {
		return createChildrenAt(index, values, infos, null);
	}

	/**
	 * Creates children with the passed values, corresponding info and children
	 * flag at a specified position.
	 * 
	 * @param index
	 *          the position for inserting the new children
	 * @param values
	 *          the children values
	 * @param infos
	 *          the children info
	 * @param mayHaveChildrenList
	 *          the specifier if the corresponding child can have children
	 * @return a List of the new children created
	 */
	@PublicAPI
	public List<Tree> createChildrenAt(int index, List<?> values, List<String> infos, List<Boolean> mayHaveChildrenList) {
		if (values == null) {
			return null;
		} else if (infos == null) {
			return createChildrenAt(index, values, List.create(String.class), mayHaveChildrenList);
		} else if (values.size() == 0) {
			return List.create(Tree.class);
		}
		List<Tree> result = List.create(Tree.class);
		Iterator<String> iter = infos.iterator();
		Iterator<Boolean> flagIter = (mayHaveChildrenList != null) ? mayHaveChildrenList.iterator() : null;
		index = (index < 0) ? 0 : Math.min(index, getChildCount());
		int i = index;
		for (Object newValue : values) {
			// A flag list, when given, must hold at least as many elements as values, or next()
			// throws NoSuchElementException. A null element means true. Infos may be shorter;
			// missing entries give the default info.
			Boolean mayHaveChildrenFlag = (flagIter != null) ? flagIter.next() : null;
			Tree node = createChildQuietly(i++, newValue, iter.hasNext() ? iter.next() : null, (mayHaveChildrenFlag != null)
					? mayHaveChildrenFlag.booleanValue() : true);
			result.add(node);
		}
		fireChildrenInserted(index, result);
		return result;
	}

	/**
	 * Same clamping as createChildAt, but also sets the children flag. Used by the bulk and
	 * recordset builders.
	 */
	private Tree createChildQuietly(int index, Object newValue, String newInfo, boolean mayHaveChildren) {
		Tree newChild = new Tree(newValue, newInfo, mayHaveChildren);
		newChild.fParent = this;
		if (fChildren == null) {
			fChildren = List.create(Tree.class);
		}
		index = (index < 0) ? 0 : Math.min(index, getChildCount());
		fChildren.add(index, newChild);
		return newChild;
	}

	/**
	 * Creates a subtree with the passed value.
	 * 
	 * @param newValue
	 *          the new children value
	 * @return the new childTree.
	 */
	@PublicAPI
	public Tree createChild(Object newValue) {
		return createChildAt(Integer.MAX_VALUE, newValue, null);
	}

	/**
	 * Creates a subtree with the passed value.
	 * 
	 * @param newValue
	 *          the new children value
	 * @param newInfo
	 *          the info for the child to create
	 * @return the new childTree.
	 */
	@PublicAPI
	public Tree createChild(Object newValue, String newInfo) {
		return createChildAt(Integer.MAX_VALUE, newValue, newInfo);
	}

	/**
	 * Creates a subtree with the passed value at a specified position.
	 * 
	 * @param index
	 *          the position for inserting the new child
	 * @param newValue
	 *          the new children value
	 * @param newInfo
	 *          the info for the child to create
	 * @return the new childTree.
	 */
	@PublicAPI
	public Tree createChildAt(int index, Object newValue, String newInfo) {
		Tree newChild = new Tree(newValue, newInfo);
		newChild.fParent = this;
		if (fChildren == null) {
			fChildren = List.create(Tree.class);
		}
		// Out-of-range indexes are clamped instead of rejected: with 3 children, -2 inserts at 0
		// and Integer.MAX_VALUE appends at 3.
		index = (index < 0) ? 0 : Math.min(index, getChildCount());
		fChildren.add(index, newChild);
		fireChildrenInserted(index, java.util.List.of(newChild));
		return newChild;
	}

	/**
	 * Creates a subtree with the passed value at a specified position.
	 * 
	 * @param index
	 *          the position for inserting the new child
	 * @param newValue
	 *          the new children value
	 * @return the new childTree.
	 */
	@PublicAPI
	public Tree createChildAt(int index, Object newValue) {
		return createChildAt(index, newValue, null);
	}

	/**
	 * Adds a child to the children of this node. If it already has a parent, a
	 * clone of the child is added instead. The child will be appended to the
	 * array of child nodes (at the last position).
	 * 
	 * @param aChild
	 *          the child to add
	 */
	@PublicAPI
	public void add(Tree aChild) {
		addAt(getChildCount(), aChild);
	}

	/**
	 * Adds a child at a specified position to the children of this node. If the
	 * supplied child already has a parent, a clone of the child is added
	 * instead.
	 * 
	 * @param index
	 *          the position for inserting the child
	 * @param aChild
	 *          the child to add
	 */
	@PublicAPI
	public void addAt(int index, Tree aChild) {
		if (aChild == null) {
			return;
		}
		final Tree newChild;
		// A node already attached elsewhere is cloned, so the original stays in its tree and no
		// node sits in two child lists. A null child is ignored.
		if (aChild.fParent != null) {
			newChild = aChild.clone();
		} else {
			newChild = aChild;
		}
		newChild.fParent = this;
		if (this.fChildren == null) {
			this.fChildren = List.create(Tree.class);
		}
		index = (index < 0) ? 0 : Math.min(index, getChildCount());
		this.fChildren.add(index, newChild);
		fireChildrenInserted(index, java.util.List.of(newChild));
	}

	/**
	 * Adds children to the children of this node. Children that already have a
	 * parent are added as clones. The children will be appended to the array of
	 * child nodes (at the last position).
	 * 
	 * @param newChildren
	 *          the children to add
	 */
	@PublicAPI
	public void addAll(List<Tree> newChildren) {
		addAllAt(getChildCount(), newChildren);
	}

	/**
	 * Adds children at a specified position to the children of this node.
	 * Children that already have a parent are added as clones.
	 * 
	 * @param index
	 *          the position for inserting the children
	 * @param newChildren
	 *          the children to add
	 */
	@PublicAPI
	public void addAllAt(int index, List<Tree> newChildren) {
		if ((newChildren == null) || newChildren.size() == 0) {
			return;
		}
		if (fChildren == null) {
			fChildren = List.create(Tree.class);
		}
		// All children are prepared first and inserted with one addAll, so they stay contiguous
		// and in the given order at the clamped index. Null entries are skipped.
		ArrayList<Tree> newChildrenToImport = new ArrayList<>(newChildren.size());
		for (Tree newChild : newChildren) {
			this.addChild(newChildrenToImport, newChild);
		}
		index = (index < 0) ? 0 : Math.min(index, getChildCount());
		fChildren.addAll(index, newChildrenToImport);
		fireChildrenInserted(index, newChildrenToImport);
	}

	private void addChild(ArrayList<Tree> newChildrenToImport, Tree newChild) {
		if (newChild == null) {
			return;
		}
		final Tree childToImport;
		if (newChild.fParent != null) // when the child does not have a parent, we
		{ // can import it without copying
			childToImport = newChild.clone();
		} else {
			childToImport = newChild;
		}
		newChildrenToImport.add(childToImport);
		initFields(childToImport);
	}

	private void initFields(Tree newChild) {
		newChild.fParent = this;
	}

	/**
	 * The superclass copy would share fChildren with the original, so the list is replaced by
	 * recursively cloned children whose parent is the copy. The copy has no parent and can be
	 * added anywhere without another clone.
	 */
	@Override
	@PublicAPI
	public Tree clone() {
		Tree clone = (Tree) super.clone();
		clone.fParent = null;
		clone.fTreeChangeListeners = null;

		if (this.fChildren != null) {
			List<Tree> clonedChildren = clone.fChildren = List.create(Tree.class, this.fChildren.size());
			for (Tree child : this.fChildren) {
				Tree clonedChild = child.clone();
				clonedChild.fParent = clone;
				clonedChildren.add(clonedChild);
			}
		}
		return clone;
	}

	@Override
	@PublicAPI
	public Tree deepClone() {
		return (Tree) super.deepClone();
	}

	@Override
	void cloneContent(IdentityHashMap<NestedObject, NestedObject> clonedObjects) {
		// A null result from deepClone leaves the original value in place. Children are not
		// replaced here; cloneContent runs on the children already in the list.
		if (fValue != null) {
			Object clonedValue = deepClone(fValue, clonedObjects);
			if (clonedValue != null) {
				fValue = clonedValue;
			}
		}
		if (fChildren != null) {
			for (Tree child : fChildren) {
				child.cloneContent(clonedObjects);
			}
		}
	}

	/**
	 * Compares info, value and children in order; parent and the children flag are not compared.
	 * anObject must be a Tree.
	 */
	@Override
	boolean equalsContent(Object anObject, Set<IdentityPair<Object, Object>> checked) {
		Tree aTree = (Tree) anObject;
		if (!Objects.equals(fInfo, aTree.fInfo)) {
			return false;
		}
		if (fValue instanceof NestedObject) {
			if (!((NestedObject) fValue).equals(aTree.fValue, checked)) {
				return false;
			}
		} else if (!Objects.equals(fValue, aTree.fValue)) {
			return false;
		}
		if (getChildCount() != aTree.getChildCount()) {
			return false;
		} else if (getChildCount() == 0) {
			return true;
		}
		for (int i = 0; i < fChildren.size(); ++i) {
			Object myChild = fChildren.get(i);
			Object otherChild = aTree.fChildren.get(i);
			if (myChild instanceof NestedObject) {
				if (!((NestedObject) myChild).equals(otherChild, checked)) {
					return false;
				}
			} else if (!Objects.equals(myChild, otherChild)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * level limits recursion into nested values: a NestedObject value counts only while level is
	 * at least 0, and children are hashed one level lower. Children fold in order as h*7 +
	 * childHash, so child hashes a and b give (h*7 + a)*7 + b, wrapping on overflow. The flag and
	 * parent are left out, as in equalsContent.
	 */
	@Override
	int hashCode(int level) {
		int hashCode = 23424549;
		if (fValue instanceof NestedObject) {
			if (level >= 0) {
				hashCode ^= ((NestedObject) fValue).hashCode(level - 1);
			}
		} else if (fValue != null) {
			hashCode ^= fValue.hashCode();
		}
		// Null and empty info contribute nothing.
		if ((fInfo != null) && (fInfo.length() != 0)) {
			hashCode ^= (19 * fInfo.hashCode());
		}

		if (fChildren != null) {
			for (Object child : fChildren) {
				int childHash = 0;
				if (child instanceof NestedObject) {
					childHash = ((NestedObject) child).hashCode(level - 1);
				} else if (child != null) {
					childHash = child.hashCode();
				}
				hashCode = ((hashCode * 7) + childHash);
			}
		}
		return hashCode;
	}

	/**
	 * maxLength is not used; only value and info are written, never children.
	 */
	@Override
	void toString(StringBuilder stringBuilder, int maxLength) {
		toString(stringBuilder);
	}

	private void toString(StringBuilder stringBuilder) {
		stringBuilder.append("v:");
		stringBuilder.append(fValue);
		stringBuilder.append(" i:");
		stringBuilder.append(fInfo);
	}

	/**
	 * Returns the index of the specified aChild of this node. Returns -1 if
	 * aChild is null or is not a child of this node.
	 * 
	 * @param aChild
	 * @return index or -1.
	 */
	@PublicAPI
	public int indexOf(Tree aChild) {
		if (fChildren == null || aChild == null) {
			return -1;
		}
		return getIndex(aChild);
	}

	/**
	 * Returns a list with all childnodes.
	 * 
	 * @return all children
	 */
	@PublicAPI
	public List<Tree> getChildren() {
		// Returns a new list; changing it does not change this node's children.
		List<Tree> result = List.create(Tree.class, fChildren != null ? fChildren.size() : 0);
		if (fChildren != null) {
			result.addAll(this.fChildren);
		}
		return result;
	}

	/**
	 * Searches direct children only and returns the first whose value is equal. A null value
	 * matches a child with a null value.
	 */
	public Tree findChild(Object value) {
		for (Tree child : getChildren()) {
			if (Objects.equals(child.getValue(), value)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Returns all children of all subtrees. Does not include this node itself.
	 * 
	 * @return all deep children
	 */
	@PublicAPI
	public List<Tree> getAllDeepChildren() {
		List<Tree> result = List.create(Tree.class);
		addAllDeepChildren(result);
		return result;
	}

	/**
	 * Preorder; this node itself is not added.
	 */
	private void addAllDeepChildren(List<Tree> result) {
		if (fChildren != null) {
			for (Tree child : fChildren) {
				result.add(child);
				child.addAllDeepChildren(result);
			}
		}
	}

	/**
	 * Returns the root of this tree.
	 * 
	 * @return root
	 */
	@PublicAPI
	public Tree getRoot() {
		Tree root = this;
		while (root.fParent != null) {
			root = root.fParent;
		}
		return root;
	}

	/**
	 * Returns the path from the root to this node.
	 * 
	 * @return path
	 */
	@PublicAPI
	public List<Tree> getPath() {
		// Recurses to the root, so the root comes first and this node last.
		List<Tree> path = (fParent == null) ? List.create(Tree.class) : fParent.getPath();
		path.add(this);
		return path;
	}

	@Override
	public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception {
		return visitor.visitTree(this);
	}

	public boolean isLeaf() {
		if (this.getChildCount() > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Preorder successor: the first child, else the next sibling, else the next sibling of the
	 * nearest ancestor that has one. Returns null after the last node. It climbs to the absolute
	 * root, so it can leave the subtree it was called on.
	 */
	@PublicAPI
	public Tree getNextNode() {
		if (this.getChildCount() == 0) {
			// No children, so look for nextSibling
			Tree nextSibling = this.getNextSibling();
			if (nextSibling == null) {
				Tree aNode = this.getParent();
				do {
					if (aNode == null) {
						return null;
					}
					nextSibling = aNode.getNextSibling();
					if (nextSibling != null) {
						return nextSibling;
					}
					aNode = aNode.getParent();
				} while (true);
			} else {
				return nextSibling;
			}
		} else {
			return this.getChildAt(0);
		}
	}

	/**
	 * Preorder predecessor: the last leaf under the previous sibling, else the parent. Returns
	 * null for the root.
	 */
	@PublicAPI
	public Tree getPreviousNode() {
		Tree myParent = this.getParent();

		if (myParent == null) {
			return null;
		}
		Tree previousSibling = this.getPreviousSibling();
		if (previousSibling != null) {
			if (previousSibling.getChildCount() == 0) {
				return previousSibling;
			} else {
				return previousSibling.getLastLeaf();
			}
		} else {
			return myParent;
		}
	}

	@PublicAPI
	public Tree getNextSibling() {
		Tree retval;
		Tree myParent = this.getParent();
		if (myParent == null) {
			retval = null;
		} else {
			retval = myParent.getChildAfter(this);
		}
		if ((retval != null) && !this.isNodeSibling(retval)) {
			throw new Error("child of parent is not a sibling");
		}
		return retval;
	}

	@PublicAPI
	public Tree getPreviousSibling() {
		Tree retval;
		Tree myParent = this.getParent();
		if (myParent == null) {
			retval = null;
		} else {
			retval = myParent.getChildBefore(this);
		}
		if ((retval != null) && !this.isNodeSibling(retval)) {
			throw new Error("child of parent is not a sibling");
		}
		return retval;
	}

	/**
	 * A node counts as its own sibling; a root has no other siblings.
	 */
	@PublicAPI
	public boolean isNodeSibling(Tree anotherNode) {
		boolean retval;
		if (anotherNode == null) {
			retval = false;
		} else if (anotherNode == this) {
			retval = true;
		} else {
			Tree myParent = this.getParent();
			retval = (myParent != null) && (myParent == anotherNode.getParent());
			if (retval && !this.getParent().isNodeChild(anotherNode)) {
				throw new Error("sibling has different parent");
			}
		}
		return retval;
	}

	@PublicAPI
	public Tree getChildBefore(Tree aChild) {
		if (aChild == null) {
			throw new IllegalArgumentException("argument is null");
		}
		int index = this.getIndex(aChild);
		if (index == -1) {
			throw new IllegalArgumentException("argument is not a child");
		}
		if (index > 0) {
			return this.getChildAt(index - 1);
		} else {
			return null;
		}
	}

	@PublicAPI
	public Tree getChildAfter(Tree aChild) {
		if (aChild == null) {
			throw new IllegalArgumentException("argument is null");
		}
		int index = this.getIndex(aChild);
		if (index == -1) {
			throw new IllegalArgumentException("node is not a child");
		}
		if (index < this.getChildCount() - 1) {
			return this.getChildAt(index + 1);
		} else {
			return null;
		}
	}

	/**
	 * Returns -1 for a node that is not a child but throws on null; indexOf accepts null.
	 */
	@PublicAPI
	public int getIndex(Tree aChild) {
		if (aChild == null) {
			throw new IllegalArgumentException("argument is null");
		}

		if (!this.isNodeChild(aChild)) {
			return -1;
		}
		for (int i = 0; i < this.fChildren.size(); i++) { // linear search
			if (this.fChildren.get(i) == aChild) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Membership is decided by the child's parent reference, not by searching the list.
	 */
	@PublicAPI
	public boolean isNodeChild(Tree aNode) {
		boolean retval;
		if (aNode == null) {
			retval = false;
		} else {
			if (this.getChildCount() == 0) {
				retval = false;
			} else {
				retval = (aNode.getParent() == this);
			}
		}
		return retval;
	}

	/**
	 * Ends because a non-leaf always has a first child.
	 */
	@PublicAPI
	public Tree getFirstLeaf() {
		Tree node = this;
		do {
			if (node.isLeaf()) {
				return node;
			}

			// Tree is not leaf - skip one level down
			// to leftmost child
			node = node.getFirstChild();
		} while (true);
	}

	@PublicAPI
	public Tree getLastLeaf() {
		Tree node = this;
		do {
			if (node.isLeaf()) {
				return node;
			}

			// Tree is not leaf - skip one level down
			// to rightmost child
			node = node.getLastChild();
		} while (true);
	}

	@PublicAPI
	public Tree getFirstChild() {
		if (this.getChildCount() == 0) {
			return null;
		}
		return this.getChildAt(0);
	}

	@PublicAPI
	public Tree getLastChild() {
		if (this.getChildCount() == 0) {
			return null;
		}
		return this.getChildAt(this.getChildCount() - 1);
	}

	/**
	 * Adds a listener that is informed about changes of this node and of all nodes below it.
	 * 
	 * @param listener
	 *          the listener to add
	 */
	public synchronized void addTreeChangeListener(ITreeChangeListener listener) {
		if (fTreeChangeListeners == null) {
			fTreeChangeListeners = new ArrayList<>();
		}
		fTreeChangeListeners.add(listener);
	}

	public synchronized void removeTreeChangeListener(ITreeChangeListener listener) {
		if (fTreeChangeListeners != null) {
			fTreeChangeListeners.remove(listener);
		}
	}

	/**
	 * Children were inserted one after another from index on.
	 */
	private void fireChildrenInserted(int index, java.util.List<Tree> children) {
		if (children.isEmpty()) {
			return;
		}
		int[] indices = new int[children.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = index + i;
		}
		fireTreeChanged(TreeChangedEvent.childrenInserted(this, children.toArray(new Tree[0]), indices));
	}

	/**
	 * Informs the listeners of this node and of all its ancestors, so a listener on the root hears
	 * of every change in the tree.
	 */
	private void fireTreeChanged(TreeChangedEvent event) {
		for (Tree node = this; node != null; node = node.fParent) {
			java.util.List<ITreeChangeListener> listeners;
			synchronized (node) {
				if (node.fTreeChangeListeners == null || node.fTreeChangeListeners.isEmpty()) {
					continue;
				}
				listeners = new ArrayList<>(node.fTreeChangeListeners);
			}
			for (ITreeChangeListener listener : listeners) {
				listener.changed(event);
			}
		}
	}

	@Override
	@PublicAPI
	public Iterator<Tree> iterator() {
		return new PreorderIterator(this);
	}

	/**
	 * Package-private bulk setup. Info is assigned as given, so unlike setInfo a null stays null.
	 * The child list exists only when childCount is positive.
	 */
	void initialize(String info, Object value, boolean mayHaveChildren, Tree parent, int childCount) {
		fValue = value;
		fInfo = info;
		fMayHaveChildren = mayHaveChildren;
		fParent = parent;
		if (childCount > 0) {
			fChildren = List.create(Tree.class, childCount);
		}
	}

	/**
	 * Needs initialize with a positive childCount first, otherwise fChildren is null. It does not
	 * set the child's parent, so the child must have been initialized with this node as parent.
	 */
	void addFast(Tree child) {
		fChildren.add(child);
	}
}
