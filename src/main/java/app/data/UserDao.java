/*
 * Marker type implemented by UserDaoImpl; it declares no methods.
 */
package app.data;

public interface UserDao {}
