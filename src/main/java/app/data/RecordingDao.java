/*
 * Names the DAO type for recordings; it declares no methods.
 */
package app.data;

public interface RecordingDao {
}
