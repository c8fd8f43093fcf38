package app.core.crypto

import app.core.api.Encryptor

/** The encryptor used when the runtime supplies none; the work is done with ContentKeys. */
class DefaultEncryptor : Encryptor
