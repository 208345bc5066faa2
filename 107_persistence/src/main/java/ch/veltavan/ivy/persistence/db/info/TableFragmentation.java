/*
 * Holds one INFORMATION_SCHEMA.TABLES row read for the MySQL table fragmentation estimate.
 */
package ch.veltavan.ivy.persistence.db.info;

record TableFragmentation(long data_length, long table_rows, float avg_row_length) {}
