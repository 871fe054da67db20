package ru.galritro.calctaxi.ui.garage

/**
 * Лямбда по умолчанию для элементов сетки: для любого элемента возвращает null.
 */
internal object CarImagePickerDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override operator fun invoke(item: Any?): Any? = null
}
