package ru.galritro.calctaxi.domain.model

/**
 * Groups an overall summary, chart point segments and a list of shifts.
 */
data class StatsDashboard(
    val overall: StatsSummary,
    val segments: List<ChartPoint>,
    val shifts: List<Shift>,
)
