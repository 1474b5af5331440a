// Stand-in for BidMachine SDK interface LoggerInstance: a logger.
package io.bidmachine.util.log

interface LoggerInstance {
    fun log(message: String)
}
