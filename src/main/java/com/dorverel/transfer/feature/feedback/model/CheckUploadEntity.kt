package com.dorverel.transfer.feature.feedback.model

/** A temporary upload URL: the file is PUT there, and the URL goes with the feedback form. */
class CheckUploadEntity(val url: String?)
