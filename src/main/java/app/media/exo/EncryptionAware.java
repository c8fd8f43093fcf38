/*
 * Marker interface with no members; a non-null EncryptedFileDataSource.owner of this type is cast
 * to ExoMediaSource.
 */
package app.media.exo;

public interface EncryptionAware {
}
