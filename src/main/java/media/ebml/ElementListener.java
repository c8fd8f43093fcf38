/*
 * Marker interface with no members; parseFrom casts instances to EbmlEvents.EbmlEventSink.
 */
package media.ebml;

public interface ElementListener {
}
