/*
 * Lists the fuel kinds, each with a Russian label and a volume unit that consumptionSuffix builds
 * on.
 */
package ru.galritro.calctaxi.domain.model

enum class FuelType {
    PETROL,
    PROPANE,
    METHANE;

    val labelRu: String
        get() = when (this) {
            PETROL -> "Бензин / ДТ"
            PROPANE -> "Пропан"
            METHANE -> "Метан"
        }

    val volumeUnit: String
        get() = when (this) {
            PETROL,
            PROPANE,
            -> "л"
            // Methane alone is measured in cubic metres; the other fuels use litres.
            METHANE -> "м³"
        }

    val consumptionSuffix: String
        get() = "$volumeUnit/100км"
}
