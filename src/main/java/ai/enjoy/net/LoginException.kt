/*
 * Exception that carries an integer error code and a required message.
 */
package ai.enjoy.net

class LoginException(val errCode : Int, override val message : String): Exception() {

}
