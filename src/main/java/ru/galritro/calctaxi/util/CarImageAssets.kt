/*
 * Fixed catalog of bundled car images keyed by resource name, with lookups that resolve a stored
 * name or a brand to one of them.
 */
package ru.galritro.calctaxi.util

import ru.galritro.calctaxi.R

object CarImageAssets {
    /**
     * resName is the key that drawableRes and suggestForBrand use to match entries.
     */
    val all = listOf(
        CarImageOption("car_granta_white", R.drawable.car_granta_white, "Lada Granta"),
        CarImageOption("car_solaris_white", R.drawable.car_solaris_white, "Hyundai Solaris"),
        CarImageOption("car_haval_white", R.drawable.car_haval_white, "Haval Jolion"),
        CarImageOption("car_granta_yellow", R.drawable.car_granta_yellow, "Granta Taxi"),
        CarImageOption("car_solaris_yellow", R.drawable.car_solaris_yellow, "Solaris Taxi"),
        CarImageOption("car_haval_yellow", R.drawable.car_haval_yellow, "Jolion Taxi"),
        CarImageOption("car_granta_black", R.drawable.car_granta_black, "Granta Black"),
        CarImageOption("car_solaris_black", R.drawable.car_solaris_black, "Solaris Black"),
        CarImageOption("car_haval_black", R.drawable.car_haval_black, "Jolion Black")
    )

    fun randomResName(): String = all.random().resName

    /**
     * Catalog names match first, then a numeric string is used as a raw drawable id, e.g. "123"
     * returns 123 unchecked; null, blank or unknown text gives the white Granta.
     */
    fun drawableRes(resName: String?): Int {
        if (resName.isNullOrBlank()) return R.drawable.car_granta_white
        return all.firstOrNull { it.resName == resName }?.drawableRes
            ?: resName.toIntOrNull()
            ?: R.drawable.car_granta_white
    }

    /**
     * Substring checks on the trimmed, lowercased brand, in order, so "Lada Granta" hits the first
     * branch; unmatched brands get a random entry that can differ per call.
     */
    fun suggestForBrand(brand: String): String {
        val lower = brand.trim().lowercase()
        return when {
            lower.contains("granta") || lower.contains("lada") || lower.contains("ваз") ->
                "car_granta_white"
            lower.contains("solaris") || lower.contains("hyundai") ->
                "car_solaris_white"
            lower.contains("haval") || lower.contains("jolion") ->
                "car_haval_white"
            else -> randomResName()
        }
    }
}
