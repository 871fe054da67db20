/*
 * One catalog entry: lookup name, drawable resource id and display label.
 */
package ru.galritro.calctaxi.util

data class CarImageOption(
    val resName: String,
    val drawableRes: Int,
    val label: String
)
