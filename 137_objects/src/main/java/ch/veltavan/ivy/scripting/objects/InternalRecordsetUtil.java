package ch.veltavan.ivy.scripting.objects;

/**
 * Util class to access an internal record of a recordset
 */
public class InternalRecordsetUtil {

	/**
	 * Get the internal record at the given row.
	 * @param recordset
	 * @param row
	 * @return Record
	 */
	public static Record getInternalRecordAt(Recordset recordset, int row) {
		// Delegates directly; row bounds are handled by the recordset.
		return recordset.getInternalRecordAt(row);
	}

}
