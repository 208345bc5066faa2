package ch.veltavan.ivy.persistence;

/**
 * Persistent object key type.
 * 
 */

public enum KeyType {
	/**
	 * Integer key.
	 */
	INTEGER,
	/**
	 * String key.
	 */
	STRING,
	/**
	 * Long key.
	 */
	LONG;

	/**
	 * @param key
	 * @return type of given key object.
	 */
	public static KeyType getKeyTypeFor(Object key) {
		// A null key matches no branch, so building the message below throws NullPointerException
		// instead of IllegalArgumentException.
		if (key instanceof Integer) {
			return INTEGER;
		} else if (key instanceof Long) {
			return LONG;
		} else if (key instanceof String) {
			return STRING;
		}
		throw new IllegalArgumentException("Unknown key type "
				+ key.getClass().getName());
	}
}
