package ru.galritro.calctaxi.ui.garage

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the signature's single String must match onVinChange.
 */
internal class OnVinChange(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    GarageViewModel::class.java,
    "onVinChange",
    "onVinChange(Ljava/lang/String;)V",
    0,
), (String) -> Any? {
    override fun invoke(vin: String) {
        (receiver as GarageViewModel).onVinChange(vin)
    }
}
