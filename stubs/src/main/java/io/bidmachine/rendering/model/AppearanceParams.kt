// Stand-in for BidMachine rendering SDK class AppearanceParams: an element's look (opacity).
package io.bidmachine.rendering.model

class AppearanceParams(val opacity: Float?)
