/*
 * Contract for an object exposing one value, typed only as Object.
 */
package app.util;

public interface ValueHolder {

    Object getValue();

}
