/*
 * Holds a fixed catalog of car brands and their models, kept in declaration order, and answers the
 * lookups and search filters used by the brand and model pickers. Brand resolution is forgiving: a
 * typed brand is matched to its catalog key before the models are fetched. Filtering is a plain
 * case-insensitive substring match.
 */
package ru.galritro.calctaxi.data.catalog

/**
 * Каталог марок и моделей автомобилей. [OTHER_BRAND_LABEL]/[OTHER_MODEL_LABEL] —
 * пункты "ввести вручную".
 */
object CarCatalog {

    const val OTHER_BRAND_LABEL = "✏️ Другая марка (ввести вручную)"
    const val OTHER_MODEL_LABEL = "✏️ Другая модель (ввести вручную)"

    /**
     * linkedMapOf keeps declaration order, so brands and every filtered list come out in the order
     * written here.
     */
    val brandsToModels: Map<String, List<String>> = linkedMapOf(
        "Lada (ВАЗ)" to listOf("Granta", "Vesta", "Largus", "Priora", "Kalina", "XRAY"),
        "Hyundai" to listOf("Solaris", "Elantra", "Sonata", "Creta", "Tucson", "i30", "i40"),
        "Kia" to listOf("Rio", "Rio X-Line", "Cerato", "Optima", "K5", "Ceed", "Soul", "Seltos"),
        "Skoda" to listOf("Rapid", "Octavia", "Superb", "Kodiaq", "Karoq"),
        "Volkswagen" to listOf("Polo", "Jetta", "Passat", "Golf", "Tiguan", "Taos"),
        "Renault" to listOf("Logan", "Sandero", "Duster", "Megane", "Fluence", "Kaptur", "Arkana"),
        "Haval" to listOf("Jolion", "F7", "F7x", "Dargo", "H6", "H9", "M6"),
        "Chery" to listOf("Tiggo 4", "Tiggo 4 Pro", "Tiggo 7 Pro", "Tiggo 7 Pro Max", "Tiggo 8 Pro", "Arrizo 8"),
        "Geely" to listOf("Coolray", "Atlas", "Atlas Pro", "Emgrand", "Monjaro", "Tugella"),
        "Changan" to listOf("Alsvin", "Eado Plus", "CS35 Plus", "CS55 Plus", "UNI-V", "UNI-K"),
        "Omoda" to listOf("C5", "S5", "S5 GT"),
        "Exeed" to listOf("LX", "TXL", "VX", "RX"),
        "BAIC" to listOf("U5 Plus", "X35", "X55"),
        "Kaiyi" to listOf("E5", "X3", "X3 Pro"),
        "Москвич" to listOf("3", "6"),
        "Toyota" to listOf("Camry", "Corolla", "RAV4", "Avensis", "Prius"),
        "Nissan" to listOf("Almera", "Sentra", "Qashqai", "X-Trail", "Teana"),
        "Chevrolet" to listOf("Cobalt", "Nexia", "Lacetti", "Cruze", "Aveo"),
        "Belgee" to listOf("X50", "X70"),
    )

    val brands: List<String> = brandsToModels.keys.toList()

    fun modelsFor(brand: String): List<String> {
        // Resolves loosely first, so "kia" yields the Kia list; an unresolvable brand gives an
        // empty list rather than an error.
        val key = findBrandKey(brand) ?: return emptyList()
        return brandsToModels.getValue(key)
    }

    /**
     * Поиск по совпадению: точное (без учёта регистра) либо вхождение строки,
     * причём второе только для запросов от 3 символов.
     */
    fun findBrandKey(brand: String): String? {
        val needle = brand.trim()
        if (needle.isEmpty()) return null
        // Example: "Lada" has no exact match, is 4 characters long and is contained in "Lada
        // (ВАЗ)", so it resolves to that key. "an" is only 2 characters long, so it returns null
        // even though several keys contain it. When several keys contain the needle, the first one
        // in catalog order wins.
        return brands.firstOrNull { it.equals(needle, ignoreCase = true) }
            ?: brands.firstOrNull { key ->
                key.contains(needle, ignoreCase = true) && needle.length >= 3
            }
    }

    /**
     * The manual-entry labels are not catalog keys, so they count as unknown brands here.
     */
    fun isKnownBrand(brand: String): Boolean = findBrandKey(brand) != null

    /** Фильтр для поискового поля над списком: пустой запрос — весь каталог. */
    fun filterBrands(query: String): List<String> {
        val q = query.trim()
        if (q.isEmpty()) return brands
        // Unlike findBrandKey, there is no minimum length here, so a single letter already narrows
        // the list.
        return brands.filter { it.contains(q, ignoreCase = true) }
    }

    fun filterModels(brand: String, query: String): List<String> {
        // An unknown brand yields an empty result whatever the query.
        val models = modelsFor(brand)
        val q = query.trim()
        if (q.isEmpty()) return models
        return models.filter { it.contains(q, ignoreCase = true) }
    }
}
