// Stand-in for BidMachine rendering SDK interface AdElement: an element of a rendered ad that is processed in a task.
package io.bidmachine.rendering.internal

interface AdElement {
    fun process()
}
