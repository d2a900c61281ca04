/*
 * Builds API clients by reified type through the shared RetrofitAPIManager instance's
 * provideClientApi.
 */
package ai.enjoy.net

object APIManagerExt {
    private val instance = RetrofitAPIManager.getInstance()

    internal inline fun <reified T : Any> of() = instance.provideClientApi(T::class.java)
}
