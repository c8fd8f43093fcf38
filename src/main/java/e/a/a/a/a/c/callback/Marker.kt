/*
 * Empty interface with no members; implementing it adds no behaviour.
 */
package e.a.a.a.a.c.callback

interface Marker {
}
