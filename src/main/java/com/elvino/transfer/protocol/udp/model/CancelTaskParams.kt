package com.elvino.transfer.protocol.udp.model

import com.elvino.transfer.protocol.TransferObject

/**
 * Body of message 1002: a whole task by its timestamp (0 for none), or a list of its objects.
 */
class CancelTaskParams(var timestamp: Long, var cancelList: MutableList<TransferObject>?)
