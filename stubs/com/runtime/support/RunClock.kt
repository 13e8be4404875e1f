// Stand-in for the runtime-support clock, which no registry here serves.
package com.runtime.support

object RunClock {
    fun now() = System.currentTimeMillis()
}
