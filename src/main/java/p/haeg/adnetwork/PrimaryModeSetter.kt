package p.haeg.adnetwork

// The two modes are mutually exclusive: enabling one turns the other off.
object PrimaryModeSetter : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        AdSdkManager.isPrimaryFlagSet = value
        // Turning this mode off leaves the other mode unchanged, so both can be off.
        if (value) {
            AdSdkManager.isSecondaryFlagSet = false
        }
    }
}
