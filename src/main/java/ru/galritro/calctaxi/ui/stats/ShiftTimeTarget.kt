/*
 * Two values that pick either the start or the end time of a shift.
 */
package ru.galritro.calctaxi.ui.stats

enum class ShiftTimeTarget {
    START, END
}
