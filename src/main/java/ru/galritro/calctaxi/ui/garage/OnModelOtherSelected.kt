package ru.galritro.calctaxi.ui.garage

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the name and signature must match GarageViewModel.onModelOtherSelected.
 */
internal class OnModelOtherSelected(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    GarageViewModel::class.java,
    "onModelOtherSelected",
    "onModelOtherSelected()V",
    0,
), () -> Any? {
    /**
     * Receiver must be a GarageViewModel, otherwise this throws ClassCastException.
     */
    override fun invoke() {
        (receiver as GarageViewModel).onModelOtherSelected()
    }
}
