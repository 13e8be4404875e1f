// Stand-in for the runtime-support library's clock, which no registry here serves.
package com.runtime.support

object RunClock {
    fun now() = System.currentTimeMillis()
}
