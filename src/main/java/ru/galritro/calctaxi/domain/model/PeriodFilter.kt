/*
 * Lists the period choices for filtering, each mapped to a Russian display label.
 */
package ru.galritro.calctaxi.domain.model

enum class PeriodFilter {
    DAY,
    WEEK,
    MONTH,
    CUSTOM;

    val labelRu: String
        get() = when (this) {
            DAY -> "День"
            WEEK -> "Неделя"
            MONTH -> "Месяц"
            CUSTOM -> "Период"
        }
}
