/*
 * Abstract base for threads that can also be closed; concrete subclasses must implement close.
 */
package app.transfer.thread

import java.io.Closeable

abstract class CommandReceiveThread : Thread(), Closeable
