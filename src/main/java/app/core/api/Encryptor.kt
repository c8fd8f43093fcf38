package app.core.api

/** Encrypts outgoing values; AppRuntimeService may supply one, else DefaultEncryptor is used. */
interface Encryptor
