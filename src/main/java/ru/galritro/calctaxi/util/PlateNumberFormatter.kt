/*
 * Normalises a typed car plate into a raw string of up to 9 characters: one letter, three digits,
 * two letters, then up to three region digits. sanitizeRaw uppercases the input, maps twelve Latin
 * look-alikes to Cyrillic, and drops any character whose kind doesn't fit the next position given
 * by expectsLetter. visual and formatCarShortLabel re-sanitize their input before splitting it.
 * rawToVisualIndex maps a raw cursor position into the spaced visual string.
 */
package ru.galritro.calctaxi.util

/** Российский формат госзнака: А123БВ 197 — только кириллица 12 букв, цифры. */
object PlateNumberFormatter {
    const val MAX_RAW_LENGTH = 9  // А123БВ 197

    private val allowedCyrillic = setOf('А', 'В', 'Е', 'К', 'М', 'Н', 'О', 'Р', 'С', 'Т', 'У', 'Х')

    private val latinToCyrillic = mapOf(
        'A' to 'А', 'B' to 'В', 'E' to 'Е', 'K' to 'К', 'M' to 'М', 'H' to 'Н',
        'O' to 'О', 'P' to 'Р', 'C' to 'С', 'T' to 'Т', 'Y' to 'У', 'X' to 'Х',
    )

    /**
     * A misplaced character is skipped, not treated as the end: "a12b3" gives "А123", because 'B'
     * at position 3 needs a digit and is dropped.
     */
    fun sanitizeRaw(input: String): String {
        val out = StringBuilder()
        for (ch in input.uppercase()) {
            if (out.length >= MAX_RAW_LENGTH) break
            val mapped = when {
                ch.isDigit() -> ch
                ch in allowedCyrillic -> ch
                else -> latinToCyrillic[ch]
            } ?: continue
            val pos = out.length
            val expectLetter = expectsLetter(pos)
            val ok = if (expectLetter) mapped.isLetter() else mapped.isDigit()
            if (ok) out.append(mapped)
        }
        return out.toString()
    }

    /** Краткая подпись для списков: «Toyota • 397» */
    fun formatCarShortLabel(brand: String, plateNumber: String): String {
        val plate = sanitizeRaw(plateNumber)
        // Takes the first run of three digits, which is positions 1–3 once those are filled:
        // "А123БВ197" gives "123". Without such a run, it takes up to the first three digits.
        val region = Regex("\\d{3}").find(plate)?.value
            ?: plate.filter(Char::isDigit).take(3)
        // A blank brand becomes "Авто". With no digits at all, only the brand is returned.
        val brandPart = brand.trim().ifEmpty { "Авто" }
        return if (region.isNotEmpty()) "$brandPart • $region" else brandPart
    }

    /** Сырые 9 символов → визуальный «А123БВ 197». */
    fun visual(raw: String): String {
        val r = sanitizeRaw(raw)
        // Groups of 1, 3, 2 and 3 characters are joined by spaces: "А123БВ197" becomes "А 123 БВ
        // 197".
        return buildList {
            if (r.isNotEmpty()) add(r.substring(0, minOf(1, r.length)))
            if (r.length > 1) add(r.substring(1, minOf(4, r.length)))
            if (r.length > 4) add(r.substring(4, minOf(6, r.length)))
            if (r.length > 6) add(r.substring(6, minOf(MAX_RAW_LENGTH, r.length)))
        }.joinToString(" ")
    }

    fun expectsLetter(rawLength: Int): Boolean =
        rawLength == 0 || rawLength in 4..5

    /**
     * One space is inserted before raw positions 1, 4 and 6. So raw length 5 ("А123Б") maps to 7,
     * the length of "А 123 Б".
     */
    fun rawToVisualIndex(rawLength: Int): Int = when {
        rawLength <= 1 -> rawLength
        rawLength <= 4 -> rawLength + 1
        rawLength <= 6 -> rawLength + 2
        else -> rawLength + 3
    }
}
