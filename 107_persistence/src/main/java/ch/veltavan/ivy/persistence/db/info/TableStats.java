/*
 * Carries Oracle ALL_TABLES average row length, block count and row count for fragmentation.
 */
package ch.veltavan.ivy.persistence.db.info;

record TableStats(int avgRowLen, int blocks, int rows) {}
