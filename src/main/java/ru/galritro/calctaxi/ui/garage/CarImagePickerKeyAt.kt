/*
 * Turns a per-option key lambda into the index-based key lookup a lazy grid uses over items.
 */
package ru.galritro.calctaxi.ui.garage

import ru.galritro.calctaxi.util.CarImageOption

internal class CarImagePickerKeyAt(
    private val key: (CarImageOption) -> Any,
    private val items: List<CarImageOption>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
