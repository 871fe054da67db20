/*
 * Holds counts of cars, shifts and rent days that were created.
 */
package ru.galritro.calctaxi.data.demo

data class DemoSeedResult(
    val carsCreated: Int,
    val shiftsCreated: Int,
    val rentDaysCreated: Int
)
