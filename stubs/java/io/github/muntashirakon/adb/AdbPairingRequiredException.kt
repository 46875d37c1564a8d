/*
 * Stand-in for the libadb-android library (not served by the registry): the daemon asks for a
 * pairing before it accepts this client.
 */
package io.github.muntashirakon.adb

class AdbPairingRequiredException(message: String) : Exception(message)
