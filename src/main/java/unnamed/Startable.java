/*
 * One-method contract for objects that are started through startPoint.
 */
package unnamed;

public interface Startable {
    void startPoint();
}
