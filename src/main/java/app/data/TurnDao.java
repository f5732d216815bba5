/*
 * Marker type implemented by TurnDaoImpl; it declares no methods.
 */
package app.data;

public interface TurnDao {}
