/*
 * Click handler that gives the selection callback the bound option's resource name, not the option
 * itself.
 */
package ru.galritro.calctaxi.ui.garage

import ru.galritro.calctaxi.util.CarImageOption

internal class CarImageOptionClick(private val onSelect: (String) -> Unit, private val option: CarImageOption) : () -> Unit {
    override operator fun invoke() {
        onSelect(option.resName)
    }
}
