/*
 * Carries no message or cause, so only its type tells callers apart.
 */
package app.transfer.receive

class FileReceiveException : Exception()
