/*
 * Abstract generic base with no members, which the audio and video scanners extend.
 */
package app.media.scan2

abstract class BaseScanner<T,R>()
