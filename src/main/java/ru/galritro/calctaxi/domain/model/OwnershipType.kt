/*
 * Marks a car as owned or rented, each with a Russian label.
 */
package ru.galritro.calctaxi.domain.model

enum class OwnershipType {
    OWN,
    RENT;

    val labelRu: String
        get() = when (this) {
            OWN -> "Своё"
            RENT -> "В аренде"
        }
}
