/*
 * Declares one no-argument entry method, startPoint, for implementers to supply.
 */
package unnamed;

public interface Startable2 {
   void startPoint();
}
