/*
 * Signals a toString call on a type that forbids it.
 */
package ai.enjoy.widgets.common

import kotlin.reflect.KClass

class ForbiddenToStringUsageError(klass: KClass<out Any>) : Exception("This type ${klass.qualifiedName} is forbidden to call the toString Function")
