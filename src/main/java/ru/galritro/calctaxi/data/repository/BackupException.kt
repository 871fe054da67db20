/*
 * Exception subclass that carries only a message and an optional underlying cause.
 */
package ru.galritro.calctaxi.data.repository

class BackupException(message: String, cause: Throwable? = null) : Exception(message, cause)
