/*
 * Generates placeholder car data: an image resource via CarImageAssets, a random plate passed
 * through PlateNumberFormatter, and a random VIN-like string.
 */
package ru.galritro.calctaxi.util

/** Подбор картинки машины для бренда (демо-данные). */
object CarBrandAssets {

    /**
     * brand is ignored; imageResName wins over photoUrl, and if both are null the default image is
     * returned.
     */
    fun drawableFor(brand: String?, imageResName: String?, photoUrl: String? = null): Int =
        CarImageAssets.drawableRes(imageResName ?: photoUrl)

    fun demoPlate(brand: String): String {
        // Maps the first letter, Cyrillic or its Latin look-alike, to a Cyrillic letter; an empty
        // brand falls to А.
        val seriesLetter = when (brand.firstOrNull()?.uppercaseChar()) {
            'М', 'M' -> "М"
            'К', 'K' -> "К"
            'О', 'O' -> "О"
            'С', 'C' -> "С"
            'Н', 'H' -> "Н"
            'Т', 'T' -> "Т"
            'Е', 'E' -> "Е"
            'У', 'Y' -> "У"
            'Х', 'X' -> "Х"
            'В', 'B' -> "В"
            'Р', 'P' -> "Р"
            else -> "А"
        }
        val num = (100..999).random()
        val regionCode = listOf("77", "97", "99", "152", "178").random()
        return PlateNumberFormatter.sanitizeRaw("А${num}${seriesLetter}С${regionCode}")
    }

    /**
     * Example: "Kia" gives "KIA", nine random digits, then "RU"; brands shorter than three letters
     * are padded with X.
     */
    fun demoVin(brand: String): String {
        val prefix = brand.take(3).uppercase()
        val tail = (100000000..999999999).random()
        return "${prefix.padEnd(3, 'X')}${tail}RU"
    }
}
