package com.dorverel.transfer.feature.feedback.model

/** The server's reply to a sent feedback form (it carries no fields the app reads). */
class FeedbackDataEntity
