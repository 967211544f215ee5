/*
 * Wraps the no-argument FactoryProduct constructor as a zero-arity function object; each invoke
 * builds a new instance, and INSTANCE is one shared reference.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

// Constructor reference that creates a new FactoryProduct.
class ObjectFactory(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function0<Any?> {

    override fun invoke(): Any? {
        return FactoryProduct()
    }

    companion object {
        @JvmField
        val INSTANCE = ObjectFactory(0, FactoryProduct::class.java, "<init>", "<init>()V", 0)
    }
}
