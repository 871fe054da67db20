/*
 * Adapts an item-to-content-type function so it takes a list index, reading items[index].
 */
package ru.galritro.calctaxi.ui.garage

private class ContentTypeOfIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
