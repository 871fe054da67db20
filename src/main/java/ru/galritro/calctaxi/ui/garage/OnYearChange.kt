package ru.galritro.calctaxi.ui.garage

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the signature's single String must match onYearChange.
 */
internal class OnYearChange(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    GarageViewModel::class.java,
    "onYearChange",
    "onYearChange(Ljava/lang/String;)V",
    0,
), (String) -> Any? {
    override fun invoke(year: String) {
        (receiver as GarageViewModel).onYearChange(year)
    }
}
