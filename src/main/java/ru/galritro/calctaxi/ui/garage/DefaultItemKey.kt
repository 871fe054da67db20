/*
 * A key function that returns null for every item, whatever its value.
 */
package ru.galritro.calctaxi.ui.garage

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
