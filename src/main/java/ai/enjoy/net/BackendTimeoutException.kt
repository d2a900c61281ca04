/*
 * Exception with no message or fields; callers tell it apart by its type alone.
 */
package ai.enjoy.net

class BackendTimeoutException: Exception() {
}
