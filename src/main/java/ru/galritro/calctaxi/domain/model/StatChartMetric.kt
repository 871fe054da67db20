/*
 * Lists the metrics a statistics chart can plot, each carrying a Russian title and the unit shown
 * beside its values.
 */
package ru.galritro.calctaxi.domain.model

enum class StatChartMetric(
    val title: String,
    val unit: String,
) {
    NET_PROFIT("Чистая прибыль", "₽"),
    INCOME_PER_HOUR("Доход в час", "₽/ч"),
    FUEL_COST("Расходы на топливо", "₽"),
    DISTANCE("Пробег", "км"),
    COST_PER_KM("Стоимость 1 км", "₽/км"),
    TRIPS_COUNT("Поездки", "зак."),
    AVERAGE_CHECK("Средний чек", "₽"),
    DRIVING_TIME("Время за рулём", "ч"),
}
