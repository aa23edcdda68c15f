// Stand-in for the Go runtime bridge of the V2Ray core (a native library): nothing to hand over.
package go

object Seq {
    @JvmStatic
    fun setContext(context: Any?) {
    }
}
