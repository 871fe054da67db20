/*
 * Adapts a per-option content-type lambda to the index-based form a lazy grid asks for by looking
 * the option up in items, so an index outside items throws.
 */
package ru.galritro.calctaxi.ui.garage

import ru.galritro.calctaxi.util.CarImageOption

internal class CarImagePickerContentTypeAt(
    private val contentType: (CarImageOption) -> Any?,
    private val items: List<CarImageOption>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
