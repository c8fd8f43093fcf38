package com.elvino.transfer.protocol.udp.model

import com.elvino.transfer.protocol.TransferObject

/**
 * Body of message 1003: the object to move again.
 */
class ResendTaskParams(var transferObject: TransferObject)
