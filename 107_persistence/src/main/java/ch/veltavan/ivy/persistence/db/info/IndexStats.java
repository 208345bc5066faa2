/*
 * Carries Oracle INDEX_STATS leaf row and deleted leaf row counts.
 */
package ch.veltavan.ivy.persistence.db.info;

record IndexStats(int lfRows, int delLfRows) {}
