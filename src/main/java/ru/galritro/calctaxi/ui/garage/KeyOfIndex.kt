/*
 * Adapts an item key function so it takes a list index, reading items[index].
 */
package ru.galritro.calctaxi.ui.garage

private class KeyOfIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
