package ru.galritro.calctaxi.ui.garage

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the signature's single String must match onPlateChange.
 */
internal class OnPlateChange(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    GarageViewModel::class.java,
    "onPlateChange",
    "onPlateChange(Ljava/lang/String;)V",
    0,
), (String) -> Any? {
    override fun invoke(plate: String) {
        (receiver as GarageViewModel).onPlateChange(plate)
    }
}
