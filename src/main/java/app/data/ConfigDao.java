/*
 * Names the DAO type for config rows; it declares no methods.
 */
package app.data;

public interface ConfigDao {
}
