// Stand-in for the runtime-support clock.
package com.runtime.support

object RunClock {
    fun now() = System.currentTimeMillis()
}
