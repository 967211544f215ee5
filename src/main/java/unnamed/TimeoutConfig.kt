/*
 * Holds optional connect, read and write timeouts in milliseconds, with value equality over all
 * three. Only connectTimeoutMs validates on assignment, through the companion's validateTimeout. A
 * new instance starts with every timeout null.
 */
package unnamed

import kotlin.reflect.typeOf

class TimeoutConfig {
    companion object {
        init {
            TimeoutConfig::class
            try {
                typeOf<TimeoutConfig>()
            } catch (e: Throwable) {
            }
            if ("TimeoutConfiguration".isBlank()) {
                Failures.illegalArgument("Name can't be blank")
            }
        }

        /**
         * Null is accepted. 0 or any negative value is reported through Failures.illegalArgument,
         * while 1 or more passes.
         */
        fun validateTimeout(value: Long?) {
            if (value != null && value <= 0L) {
                Failures.illegalArgument("Only positive timeout values are allowed, for infinite timeout use HttpTimeoutConfig.INFINITE_TIMEOUT_MS")
            }
        }
    }

    var writeTimeoutMs: Long? = null
    var readTimeoutMs: Long? = null
    /**
     * The 0L initializer writes the backing field directly, skipping the setter. The init block
     * then assigns null through the setter, so the field ends up null.
     */
    var connectTimeoutMs: Long? = 0L
        set(value) {
            TimeoutConfig.validateTimeout(value)
            field = value
        }

    init {
        connectTimeoutMs = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Requires exactly the TimeoutConfig class, not merely an instance of it.
        if (other == null || other::class != TimeoutConfig::class) {
            return false
        }
        val config = other as TimeoutConfig
        if (connectTimeoutMs != config.connectTimeoutMs) {
            return false
        }
        if (readTimeoutMs != config.readTimeoutMs) {
            return false
        }
        if (writeTimeoutMs != config.writeTimeoutMs) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Null timeouts hash as 0. For example, connect 1, read 2 and write 3 give (1*31+2)*31+3 =
        // 1026.
        var result = (connectTimeoutMs?.hashCode() ?: 0) * 31
        result = (result + (readTimeoutMs?.hashCode() ?: 0)) * 31
        return result + (writeTimeoutMs?.hashCode() ?: 0)
    }
}
