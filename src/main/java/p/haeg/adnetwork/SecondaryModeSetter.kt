package p.haeg.adnetwork

// The two modes are mutually exclusive: enabling one turns the other off.
object SecondaryModeSetter : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        AdSdkManager.isSecondaryFlagSet = value
        // Turning this mode off leaves the other mode unchanged, so both can be off.
        if (value) {
            AdSdkManager.isPrimaryFlagSet = false
        }
    }
}
