/*
 * Marker type implemented by TaskDaoImpl; it declares no methods.
 */
package app.data;

public interface TaskDao {}
