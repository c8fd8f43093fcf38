/*
 * Marker interface with no members; EbmlExtractor implements it.
 */
package media.ebml;

public interface Extractor {
}
