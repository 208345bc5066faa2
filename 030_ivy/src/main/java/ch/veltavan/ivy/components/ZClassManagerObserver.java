/*
 * Receives the class manager's notices after fields are built, deleted or reordered and after
 * inheritance is added.
 */
package ch.veltavan.ivy.components;

interface ZClassManagerObserver
{
	/**
	 * Also called for each field that undo restores.
	 */
	void buildFieldUpdate(ZField newField);
	void deleteFieldUpdate(ZClass ownerClass, ZField deletedField);
	void fieldOrderUpdate(ZClass owner);
	void buildInheritanceUpdate(ZClass newSuperclass);
}
